package com.yy.socialplatformbase.data;

/** A third-party sign-in that worked: the account and its token. */
public class LoginSuccessResult {
    /**
     * Either may be null, as the constructor checks neither.
     */
    public final String userId;
    public final String token;

    public LoginSuccessResult(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
