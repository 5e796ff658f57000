package com.yy.appbase.kvomodule.module;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.UserInfoService;
import com.yy.appbase.service.callback.OnProfileCallback;

import java.util.ArrayList;
import java.util.List;

/** The user-info KVO module over the user-info service's profiles. */
public class UserInfoModuleImpl implements UserInfoModule {

    private static IUserInfoService service() {
        return ServiceManagerProxy.getService(IUserInfoService.class);
    }

    private static UserInfoKS toKS(UserInfoBean info) {
        if (info == null) {
            return null;
        }
        UserInfoKS ks = new UserInfoKS();
        ks.uid = info.getUid();
        ks.nick = info.getNick();
        ks.avatar = info.getAvatar();
        ks.birthday = info.getBirthday();
        ks.sex = info.getSex();
        return ks;
    }

    @Override
    public UserInfoKS getUserInfo(long uid, OnProfileCallback callback) {
        IUserInfoService service = service();
        UserInfoKS info = service == null ? null : toKS(service.getUserInfo(uid, null));
        if (callback != null) {
            List<UserInfoKS> list = new ArrayList<>();
            list.add(info);
            callback.onSuccess(callback.id(), list);
        }
        return info;
    }

    @Override
    public void getUserInfos(List<Long> uids, OnProfileCallback callback) {
        IUserInfoService service = service();
        List<UserInfoKS> list = new ArrayList<>();
        for (Long uid : uids) {
            UserInfoKS info = service == null ? null : toKS(service.getUserInfo(uid, null));
            if (info != null) {
                list.add(info);
            }
        }
        if (callback != null) {
            callback.onSuccess(callback.id(), list);
        }
    }

    @Override
    public void updateUserInfoIfNotExist(UserInfoBean info) {
        IUserInfoService service = service();
        if (info != null && service instanceof UserInfoService && service.getUserInfo(info.getUid(), null).getNick() == null) {
            ((UserInfoService) service).putUserInfo(info);
        }
    }
}
