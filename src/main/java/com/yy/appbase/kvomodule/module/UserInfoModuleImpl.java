/*
 * Adapts the user-info service to the module's profile type. Each call looks the service up anew,
 * and does nothing or returns null when none is registered. Service beans are copied field by
 * field into UserInfoKS, both for the value returned at once and for the lists that the wrapped
 * callback delivers later. Service errors reach the module's callback as failures with a code and
 * message.
 */
package com.yy.appbase.kvomodule.module;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.UserInfoService;
import com.yy.appbase.service.callback.OnProfileCallback;
import com.yy.appbase.service.callback.OnProfileListCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/** The user-info KVO module over the user-info service's profiles. */
public class UserInfoModuleImpl implements UserInfoModule {

    private static IUserInfoService service() {
        return ServiceManagerProxy.getService(IUserInfoService.class);
    }

    /**
     * A null bean gives null; only uid, nick, avatar, birthday and sex are copied.
     */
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
        // The returned profile is what the service hands back now. The callback, when given, may
        // also hear results later through answer.
        return service == null ? null : toKS(service.getUserInfo(uid, answer(callback)));
    }

    @Override
    public void getUserInfos(List<Long> uids, OnProfileCallback callback) {
        IUserInfoService service = service();
        if (service != null) {
            // The uids go to the service's list overload; results reach the caller only through
            // callback.
            service.getUserInfo(uids, answer(callback));
        }
    }

    /** The service's answer, told to callback (none when null) as the module's profiles. */
    private static OnProfileListCallback answer(OnProfileCallback callback) {
        // A null callback gives the service a null listener rather than an empty adapter.
        return callback == null ? null : new OnProfileListCallback() {
            @Override
            public void onUISuccess(List<UserInfoBean> users) {
                List<UserInfoKS> list = new ArrayList<>();
                // Null beans are skipped, so the list can be shorter than users: [a, null, b]
                // gives two profiles.
                for (UserInfoBean user : users) {
                    if (user != null) {
                        list.add(toKS(user));
                    }
                }
                callback.onSuccess(callback.id(), list);
            }

            @Override
            public void onError(Call call, Exception e, int code) {
                // A transport error passes the exception's text as the message, which is "null"
                // when e is null, and an empty tip.
                callback.onFail(code, String.valueOf(e), "");
            }

            @Override
            public void onResponseError(int code, String msg, String errorTip) {
                callback.onFail(code, msg, errorTip);
            }
        };
    }

    @Override
    public void updateUserInfoIfNotExist(UserInfoBean info) {
        IUserInfoService service = service();
        // Only the concrete UserInfoService can store. The profile held for the uid is fetched
        // without a callback, and info is stored only when that profile has no nick.
        if (info != null && service instanceof UserInfoService && service.getUserInfo(info.getUid(), null).getNick() == null) {
            ((UserInfoService) service).putUserInfo(info);
        }
    }
}
