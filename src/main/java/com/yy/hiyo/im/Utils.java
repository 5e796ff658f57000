package com.yy.hiyo.im;

import com.yy.appbase.account.AccountUtil;

public class Utils {
    /**
     * The id of the one-to-one session between two users, the same from either side:
     * "s_" + smaller uid + "_" + larger uid, e.g. "s_10_10001".
     */
    public static String getSessionId(long uid1, long uid2) {
        // min and max make the order of the uids irrelevant: (10001, 10) and (10, 10001) both give
        // "s_10_10001".
        return "s_" + Math.min(uid1, uid2) + "_" + Math.max(uid1, uid2);
    }

    /** A session id narrowed to one account (a game, an official account): sessionId + "_" + id. */
    public static String appendGameSessionId(String sessionId, String id) {
        return sessionId + "_" + id;
    }

    /**
     * The id of the signed-in user's session with a game's official account (game gameId): the
     * official account (uid 10) session narrowed to the game.
     */
    public static String getMyGamePublicSessionId(String gameId) {
        // 10L is UidUtils.OFFICIAL_UID's value; uid 10001 with game "g1" gives "s_10_10001_g1".
        return appendGameSessionId(getSessionId(AccountUtil.getUid(), 10L), gameId);
    }

    /** The id of the signed-in user's session with the official sub-account subAccountId. */
    public static String getOfficialAccountSessionId(String subAccountId) {
        return appendGameSessionId(getSessionId(AccountUtil.getUid(), 10L), subAccountId);
    }

    /** url with params added to its query. */
    public static String appendParamsToUrl(String url, java.util.Map<String, String> params) {
        // A null url comes back null; with no params the url is returned untouched.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        android.net.Uri.Builder builder = android.net.Uri.parse(url).buildUpon();
        for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
            // Keys and values are encoded; a key already in the query is added again, not
            // replaced.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
