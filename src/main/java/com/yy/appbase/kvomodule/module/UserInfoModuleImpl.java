package com.yy.appbase.kvomodule.module;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.UserInfoService;
import com.yy.appbase.service.callback.OnProfileCallback;

import java.util.Collections;

/** The user-info KVO module, plainly: the profiles the user module's service keeps. */
public class UserInfoModuleImpl implements UserInfoModule {
    @Override
    public UserInfoKS getUserInfo(long uid, OnProfileCallback callback) {
        IUserInfoService service = ServiceManagerProxy.getService(IUserInfoService.class);
        UserInfoBean bean = service == null ? null : service.getUserInfo(uid, null);
        if (bean == null) {
            return null;
        }
        UserInfoKS info = new UserInfoKS();
        info.update(bean);
        if (callback != null) {
            callback.onSuccess(callback.id(), Collections.singletonList(info));
        }
        return info;
    }

    @Override
    public void updateUserInfoIfNotExist(UserInfoBean info) {
        IUserInfoService service = ServiceManagerProxy.getService(IUserInfoService.class);
        if (info != null && service instanceof UserInfoService
                && service.getUserInfo(info.getUid(), null).getNick() == null) {
            ((UserInfoService) service).putUserInfo(info);
        }
    }
}
