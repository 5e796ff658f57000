/*
 * Keeps the state of four friend sources in one PlatformPermissionModuleData and changes it only
 * through setValue, so Kvo bindings see each change. Account states come from the Facebook and
 * Zalo platform adapters, either read (platformState) or set by a sign-in (signIn), while the
 * contacts and location states come from the app's granted permissions. checkUpload asks the
 * server over HttpUtil whether a source's ids are wanted, and upload sends them, marking
 * checkNeedUpload and hasUpload on success. loadFriendsData fetches suggestions over ProtoManager
 * and replaces findFriendList and friendsListStatus together.
 */
package com.yy.appbase.kvomodule.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.HttpUtil;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.FindFriend;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.IKvoModule;
import com.yy.appbase.kvomodule.callback.ILoadFindFriendsData;
import com.yy.appbase.service.callback.ICheckNeedUpload;
import com.yy.appbase.service.model.NetCheckUpload;
import com.yy.base.env.RuntimeContext;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.logger.MLog;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.hiyo.login.base.IThirdPartyAuthorizationCallBack;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.socialplatformbase.AbsPlatformAdapter;
import com.yy.socialplatformbase.ThirdPartyPlatformHelper;
import com.yy.socialplatformbase.callback.IGetFirendListCallBack;
import com.yy.socialplatformbase.callback.ILoginCallBack;
import com.yy.socialplatformbase.data.LoginSuccessResult;
import com.yy.socialplatformbase.data.UserBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ikxd.apigateway.ApiGateway;
import ikxd.apigateway.GetFindFriendsReq;
import ikxd.apigateway.Uri;
import ikxd.apigateway.UserInfo;
import okhttp3.Call;

/**
 * The friend sources of the signed-in user: the Facebook and Zalo accounts (through the platforms'
 * SDKs), the phone's contacts and location (the app's permissions), their uploads to the server,
 * and the friends the server finds from them.
 */
public class PlatformPermissionModuleImpl implements PlatformPermissionModule, IKvoModule {
    private static final String TAG = "PlatformPermissionModule";
    /**
     * Path given to HttpUtil for the need-to-upload question; its answer is parsed as CheckUpload.
     */
    public static final String URL_CHECK_UPLOAD = "/friend/checkUpload";
    public static final String URL_UPLOAD = "/friend/upload";
    /**
     * Source values sent in both requests; checkUpload and upload each take the CheckStatus that
     * matches the source they send.
     */
    public static final String SOURCE_CONTACTS = "contacts";
    public static final String SOURCE_FACEBOOK = "fb";
    /**
     * Owned by this module for its whole life; getModuleData hands out this same instance, so
     * bindings made on it keep seeing every later change.
     */
    private final PlatformPermissionModuleData data = new PlatformPermissionModuleData();

    {
        // Zalo has no upload step: once signed in, nothing of it needs uploading.
        data.zaloState.checkNeedUpload = new NetCheckUpload();
    }

    /** The answer of URL_CHECK_UPLOAD. */
    public static class CheckUpload {
        /**
         * Only need is read from the answer; checkUpload treats a missing response or missing data
         * as false.
         */
        public boolean need;
    }

    @Override
    public KvoSource getModuleData() {
        return data;
    }

    /**
     * A missing adapter or an unauthorized one gives UNAUTH; an authorized one with an expired
     * token gives EXPIRE; otherwise AUTH. Expiry is checked only after authorization, so an
     * unauthorized account never reads EXPIRE.
     */
    private static int platformState(int type) {
        AbsPlatformAdapter platform = ThirdPartyPlatformHelper.getInstance().getPlatform(type);
        if (platform == null || !platform.isAuthorized()) {
            return CheckStatus.UNAUTH;
        }
        return platform.isTokenExpired() ? CheckStatus.EXPIRE : CheckStatus.AUTH;
    }

    @Override
    public void facebookPermission(int permissionState) {
        // The state is derived afresh from the Facebook adapter on each call, so a later call
        // moves AUTH to EXPIRE once the token has run out.
        data.facebookState.setValue("permissionState", platformState(ThirdPartyPlatformHelper.FACEBOOK));
    }

    @Override
    public void zaloPermission(int permissionState) {
        data.zaloState.setValue("permissionState", platformState(ThirdPartyPlatformHelper.ZALO));
    }

    /**
     * A null context counts as not granted, so a call without an Activity sets UNAUTH instead of
     * throwing.
     */
    private static boolean granted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void contactPermission(Activity activity, int permissionState) {
        // Contacts only ever move between AUTH and UNAUTH here; EXPIRE is never set for them.
        boolean auth = granted(activity, Manifest.permission.READ_CONTACTS);
        data.contactState.setValue("permissionState", auth ? CheckStatus.AUTH : CheckStatus.UNAUTH);
    }

    @Override
    public void locationPermission(Activity activity) {
        boolean auth = granted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        data.locationState.setValue("permissionState", auth ? CheckStatus.AUTH : CheckStatus.UNAUTH);
    }

    /**
     * callback must not be null: both paths call it directly. The CheckStatus is updated only when
     * the server's response reports success.
     */
    private void checkUpload(final String source, final CheckStatus state, final INetRespCallback<NetCheckUpload> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        HttpUtil.httpReq(URL_CHECK_UPLOAD, params, CheckUpload.class, new INetRespCallback<CheckUpload>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String url, BaseResponseBean<CheckUpload> response, int id) {
                NetCheckUpload upload = new NetCheckUpload();
                // need is true only when the response, its data and data.need are all present and
                // true; every other case gives false.
                upload.need = response != null && response.data != null && response.data.need;
                if (response != null && response.isSuccess()) {
                    state.setValue("checkNeedUpload", upload);
                }
                // A bean is always handed on, even for a failed or null response: its code and
                // message are then overwritten with the server's (or -1 and empty text when the
                // response is null), so the caller can judge success from the code itself.
                BaseResponseBean<NetCheckUpload> bean = BaseResponseBean.buildSuccessResp(upload);
                bean.code = response == null ? -1 : response.code;
                bean.message = response == null ? "" : response.message;
                callback.onResponse(url, bean, id);
            }
        });
    }

    @Override
    public void checkUploadFb(INetRespCallback<NetCheckUpload> callback) {
        checkUpload(SOURCE_FACEBOOK, data.facebookState, callback);
    }

    @Override
    public void checkUploadContacts(final ICheckNeedUpload callback) {
        // Adapts the net callback to ICheckNeedUpload: a transport failure becomes code -1 with
        // the exception's text, and a server answer is split on the bean's isSuccess, passing the
        // server code and message on when it fails.
        checkUpload(SOURCE_CONTACTS, data.contactState, new INetRespCallback<NetCheckUpload>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(-1, String.valueOf(e));
            }

            @Override
            public void onResponse(String url, BaseResponseBean<NetCheckUpload> response, int id) {
                // response is never null here, because checkUpload always builds a bean before
                // calling back.
                if (response.isSuccess()) {
                    callback.onSuccess(response.data);
                } else {
                    callback.onError(response.code, response.message);
                }
            }
        });
    }

    /**
     * Sends one source's ids as a single comma-joined value, e.g. ids ["111", "222"] become
     * "111,222", and an empty list sends an empty value. On success, checkNeedUpload is replaced
     * with a new NetCheckUpload built without setting need, and hasUpload becomes true. A failure
     * is only logged and leaves the state as it was.
     */
    private void upload(String source, List<String> ids, final CheckStatus state) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("ids", String.join(",", ids));
        HttpUtil.httpReq(URL_UPLOAD, params, Object.class, new INetRespCallback<Object>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                MLog.error(TAG, "upload failed: %s", String.valueOf(e));
            }

            @Override
            public void onResponse(String url, BaseResponseBean<Object> response, int id) {
                if (response != null && response.isSuccess()) {
                    NetCheckUpload done = new NetCheckUpload();
                    state.setValue("checkNeedUpload", done);
                    state.setValue("hasUpload", true);
                }
            }
        });
    }

    /** The phone numbers of the phone's contacts (none without the permission). */
    private static List<String> readContactPhones() {
        List<String> phones = new ArrayList<>();
        // The application context is used, so reading needs no Activity; without the permission an
        // empty list comes back instead of a failure.
        Context context = RuntimeContext.sApplicationContext;
        if (!granted(context, Manifest.permission.READ_CONTACTS)) {
            return phones;
        }
        // try-with-resources closes the cursor; query may return null, which the loop guard treats
        // as no rows.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    // Only digits and plus signs are kept, e.g. "+84 (90) 123-45" becomes
                    // "+849012345"; a number with neither is still added, as an empty string.
                    phones.add(number.replaceAll("[^0-9+]", ""));
                }
            }
        }
        return phones;
    }

    @Override
    public void uploadContacts() {
        // The contacts are read on the calling thread before the request is sent.
        upload(SOURCE_CONTACTS, readContactPhones(), data.contactState);
    }

    @Override
    public void uploadFacebookFriendList() {
        AbsPlatformAdapter platform = ThirdPartyPlatformHelper.getInstance().getPlatform(ThirdPartyPlatformHelper.FACEBOOK);
        // Without a Facebook adapter nothing is uploaded and no state changes.
        if (platform == null) {
            return;
        }
        platform.getFriendList(new IGetFirendListCallBack() {
            @Override
            public void onSuccess(ArrayList<UserBaseInfo> users) {
                List<String> ids = new ArrayList<>();
                for (UserBaseInfo user : users) {
                    ids.add(user.id);
                }
                upload(SOURCE_FACEBOOK, ids, data.facebookState);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                // Only error code 101 changes the state, to EXPIRE; any other error leaves
                // facebookState as it was.
                if (errorCode == 101) {
                    data.facebookState.setValue("permissionState", CheckStatus.EXPIRE);
                }
            }
        });
    }

    /** Signs in on the platform and sets state from the result. */
    private void signIn(int type, final CheckStatus state, final ILoginCallBack callBack) {
        AbsPlatformAdapter platform = ThirdPartyPlatformHelper.getInstance().getPlatform(type);
        // A missing adapter is reported to callBack at once with code -1, so callBack must not be
        // null.
        if (platform == null) {
            callBack.onError(-1, new Exception("no platform " + type));
            return;
        }
        platform.login(new ILoginCallBack() {
            @Override
            public void onSuccess(LoginSuccessResult result) {
                // AUTH is set before the caller hears of success, so bindings on state already
                // show it when callBack runs; cancel and error leave state unchanged.
                state.setValue("permissionState", CheckStatus.AUTH);
                callBack.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
            }

            @Override
            public void onError(int errorCode, Exception e) {
                callBack.onError(errorCode, e);
            }
        });
    }

    /**
     * The LoginSuccessResult is dropped, since the bind callback's onSuccess takes no argument.
     */
    private static ILoginCallBack asLogin(final IBindThirdPartyAccountCallBack callBack) {
        return new ILoginCallBack() {
            @Override
            public void onSuccess(LoginSuccessResult result) {
                callBack.onSuccess();
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
            }

            @Override
            public void onError(int errorCode, Exception e) {
                callBack.onError(errorCode, e);
            }
        };
    }

    @Override
    public void bindZalo(IBindThirdPartyAccountCallBack callBack) {
        // Binding is a platform sign-in; on success zaloState becomes AUTH.
        signIn(ThirdPartyPlatformHelper.ZALO, data.zaloState, asLogin(callBack));
    }

    @Override
    public void bindFacebook(IBindThirdPartyAccountCallBack callBack) {
        // Overrides the interface default that only cancels, so here a real Facebook sign-in is
        // made.
        signIn(ThirdPartyPlatformHelper.FACEBOOK, data.facebookState, asLogin(callBack));
    }

    @Override
    public void authFacebook(final IThirdPartyAuthorizationCallBack callBack) {
        // The same sign-in as bindFacebook; only the callback differs, passing the
        // LoginSuccessResult on.
        signIn(ThirdPartyPlatformHelper.FACEBOOK, data.facebookState, new ILoginCallBack() {
            @Override
            public void onSuccess(LoginSuccessResult result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
            }

            @Override
            public void onError(int errorCode, Exception e) {
                callBack.onError(errorCode, e);
            }
        });
    }

    @Override
    public void loadFriendsData(final Object source, int maxCount, final ILoadFindFriendsData callback) {
        // maxCount is widened to long for the request's limit; nothing here checks that it is
        // positive.
        GetFindFriendsReq req = new GetFindFriendsReq.Builder().limit((long) maxCount).build();
        // The request is wrapped in an ApiGateway envelope whose uri selects the find-friends
        // call.
        ApiGateway gateway = new ApiGateway.Builder().header(ProtoManager.getInstance().getHeader("ikxd_apigateway_d"))
                .uri(Uri.kUriGetFindFriendsReq).get_find_friends_req(req).build();
        ProtoManager.getInstance().send(gateway, new IProtoCallback<ApiGateway>() {
            @Override
            public void onResponse(@Nullable ApiGateway res) {
                // A missing answer, or one without its find-friends part, takes the same failure
                // path as a transport error.
                if (res == null || res.get_find_friends_res == null) {
                    fail("empty answer");
                    return;
                }
                List<FindFriend> list = new ArrayList<>();
                // Null numeric fields default to 0 and a null bHagoFriend to false, while nick and
                // avatar may stay null.
                for (UserInfo user : res.get_find_friends_res.users) {
                    FindFriend friend = new FindFriend();
                    friend.setUid(user.uid == null ? 0 : user.uid);
                    friend.setNick(user.nick);
                    friend.setAvatar(user.avatar);
                    friend.setType(user.type == null ? 0 : user.type);
                    friend.setOnlineStatus(user.online_status == null ? 0 : user.online_status);
                    friend.setbHagoFriend(Boolean.TRUE.equals(user.bHagoFriend));
                    friend.setSex(user.sex == null ? 0 : user.sex.intValue());
                    list.add(friend);
                }
                // The status is set before the list, so a binding on findFriendList that reads
                // friendsListStatus already sees SUCCESS. The list is replaced as a whole, and
                // callback gets that same list with type 0.
                data.friendsListStatus.setValue("state", PlatformPermissionModuleData.ListStatus.SUCCESS);
                data.setValue("findFriendList", list);
                if (callback != null) {
                    callback.onLoadSuccess(source, list, 0);
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                // Both error paths return false and report through fail, so an error and a timeout
                // end in the same way.
                fail(reason);
                return false;
            }

            @Override
            public boolean retryWhenTimeout(boolean canRetry) {
                fail("timeout");
                return false;
            }

            // Marks FAIL and leaves findFriendList as the last successful load set it, so the old
            // suggestions stay in data; the callback always gets code -1 and type 0.
            private void fail(String reason) {
                data.friendsListStatus.setValue("state", PlatformPermissionModuleData.ListStatus.FAIL);
                if (callback != null) {
                    callback.onLoadError(source, -1, reason, 0);
                }
            }
        });
    }
}
