package com.yy.socialplatformbase;

import com.yy.socialplatformbase.callback.IGetFirendListCallBack;
import com.yy.socialplatformbase.callback.ILoginCallBack;

/** A third-party platform (Facebook, Zalo) as the app reaches it through the platform's SDK. */
public abstract class AbsPlatformAdapter {
    /** The app holds a sign-in (token) of this platform. */
    public abstract boolean isAuthorized();

    /** The sign-in the app holds has run out. */
    public abstract boolean isTokenExpired();

    /** Signs in on the platform (its own sign-in page), renewing the token. */
    public abstract void login(ILoginCallBack callBack);

    /** The signed-in account's friends on the platform. */
    public abstract void getFriendList(IGetFirendListCallBack callBack);
}
