package com.yy.appbase.kvomodule.module;

import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;

/**
 * The KVO module of the third-party accounts (Facebook, Zalo) the signed-in user can bind. Its
 * data is a {@link com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData}.
 */
public interface PlatformPermissionModule {
    /** Binds a Facebook account to the signed-in user; here no Facebook sign-in is linked, so none is bound. */
    default void bindFacebook(IBindThirdPartyAccountCallBack callBack) {
        if (callBack != null) {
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
}
