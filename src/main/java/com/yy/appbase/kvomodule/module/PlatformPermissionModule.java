package com.yy.appbase.kvomodule.module;

import android.app.Activity;

import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.kvomodule.callback.ILoadFindFriendsData;
import com.yy.appbase.service.callback.ICheckNeedUpload;
import com.yy.appbase.service.model.NetCheckUpload;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.hiyo.login.base.IThirdPartyAuthorizationCallBack;

/**
 * The KVO module of the third-party accounts (Facebook, Zalo) the signed-in user can bind. Its
 * data is a {@link com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData}.
 * The friend-source members (contacts, location, uploads, the found friends) have a default that
 * leaves the states as they are, for modules that keep only the accounts.
 */
public interface PlatformPermissionModule {
    /** Binds a Facebook account to the signed-in user; here no Facebook sign-in is linked, so none is bound. */
    default void bindFacebook(IBindThirdPartyAccountCallBack callBack) {
        // callBack may be null; then no one is told and nothing changes.
        if (callBack != null) {
            // The bind ends as cancelled, not failed, and no state is set.
            callBack.onCancel();
        }
    }

    /** Binds a Zalo account to the signed-in user. */
    void bindZalo(IBindThirdPartyAccountCallBack callBack);

    /**
     * Brings the Facebook state up to date, starting from the state the caller last saw (a
     * CheckStatus value): an unchecked state gets checked.
     */
    void facebookPermission(int permissionState);

    /** As facebookPermission, for the Zalo state. */
    void zaloPermission(int permissionState);

    /** Brings the contacts state up to date from the permission the app holds. */
    default void contactPermission(Activity activity, int permissionState) {
    }

    /** Brings the location state up to date from the permission the app holds. */
    default void locationPermission(Activity activity) {
    }

    /** Asks the server whether the Facebook friends are to be uploaded (facebookState.checkNeedUpload). */
    default void checkUploadFb(INetRespCallback<NetCheckUpload> callback) {
    }

    /** Asks the server whether the contacts are to be uploaded (contactState.checkNeedUpload). */
    default void checkUploadContacts(ICheckNeedUpload callback) {
    }

    /** Uploads the phone's contacts; contactState.hasUpload is set when done. */
    default void uploadContacts() {
    }

    /** Uploads the Facebook friends; facebookState.hasUpload is set when done. */
    default void uploadFacebookFriendList() {
    }

    /** Renews the bound Facebook account's authorization. */
    default void authFacebook(IThirdPartyAuthorizationCallBack callBack) {
    }

    /** Loads the found friends (findFriendList), at most maxCount; source tags the answer. */
    default void loadFriendsData(Object source, int maxCount, ILoadFindFriendsData callback) {
    }
}
