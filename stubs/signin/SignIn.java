/*
 * Stand-in for the Facebook and Zalo SDKs (not the real sign-in): the account each platform's app
 * on the device is signed into (none unless a run or a test sets one), whether this app holds a
 * token for it and whether that ran out, and the account's friends on the platform. Signing in
 * gives a fresh token when an account is set, and is cancelled when none is.
 */
package signin;

import com.yy.socialplatformbase.AbsPlatformAdapter;
import com.yy.socialplatformbase.ThirdPartyPlatformHelper;
import com.yy.socialplatformbase.callback.IGetFirendListCallBack;
import com.yy.socialplatformbase.callback.ILoginCallBack;
import com.yy.socialplatformbase.data.LoginSuccessResult;
import com.yy.socialplatformbase.data.UserBaseInfo;

import java.util.ArrayList;
import java.util.List;

public final class SignIn extends AbsPlatformAdapter {
    public static final SignIn FACEBOOK = new SignIn("fb");
    public static final SignIn ZALO = new SignIn("zalo");

    private final String platform;
    /** The platform account the device is signed into; null: none. */
    public volatile String account;
    public volatile boolean authorized;
    public volatile boolean expired;
    /** When not 0, the platform refuses a sign-in with this code (20422: another account is asked for). */
    public volatile int loginError;
    public final List<UserBaseInfo> friends = new ArrayList<>();

    private SignIn(String platform) {
        this.platform = platform;
    }

    /** Registers both platforms with the app, signed out, as a fresh install has them. */
    public static void install() {
        for (SignIn s : new SignIn[]{FACEBOOK, ZALO}) {
            synchronized (s) {
                s.account = null;
                s.authorized = false;
                s.expired = false;
                s.loginError = 0;
                s.friends.clear();
            }
        }
        ThirdPartyPlatformHelper.getInstance().register(ThirdPartyPlatformHelper.FACEBOOK, FACEBOOK);
        ThirdPartyPlatformHelper.getInstance().register(ThirdPartyPlatformHelper.ZALO, ZALO);
    }

    /** Signs the device's platform app into account, with these friends (id, name pairs). */
    public synchronized void signIn(String account, String... friendIdsAndNames) {
        this.account = account;
        friends.clear();
        for (int i = 0; i + 1 < friendIdsAndNames.length; i += 2) {
            friends.add(new UserBaseInfo(friendIdsAndNames[i], friendIdsAndNames[i + 1]));
        }
    }

    @Override
    public boolean isAuthorized() {
        return authorized && account != null;
    }

    @Override
    public boolean isTokenExpired() {
        return expired;
    }

    /**
     * This answers at once on the calling thread, where the real SDKs open a sign-in screen and
     * answer later.
     */
    @Override
    public void login(ILoginCallBack callBack) {
        if (account == null) {
            callBack.onCancel();
            return;
        }
        if (loginError != 0) {
            callBack.onError(loginError, new Exception("sign-in refused: " + loginError));
            return;
        }
        authorized = true;
        expired = false;
        // The token is built from the platform and account, and no server issues it.
        callBack.onSuccess(new LoginSuccessResult(account, platform + "-token-" + account));
    }

    @Override
    public synchronized void getFriendList(IGetFirendListCallBack callBack) {
        if (!isAuthorized() || expired) {
            callBack.onError(101, new Exception("token invalid"));
            return;
        }
        callBack.onSuccess(new ArrayList<>(friends));
    }
}
