package com.yy.appbase.service;

import android.net.Uri;

import com.yy.appbase.yyuri.YYUriCode;
import com.yy.base.logger.MLog;

/**
 * The app's links, plainly: a link is matched by its form (a web address, or an app link naming a
 * game or a channel), and following one is logged, as no page of the other modules is here to
 * open.
 */
public class YYUriService implements IYYUriService {
    private static final String TAG = "YYUriService";

    @Override
    public int matchCode(String uri) {
        // A null or empty link leads nowhere.
        if (uri == null || uri.isEmpty()) {
            return YYUriCode.none;
        }
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        // Web addresses are checked first, so a web page with gameId in its query still opens as a
        // page.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return YYUriCode.openWeb;
        }
        // isHierarchical guards getQueryParameter, which throws on opaque links. A link with both
        // gameId and channelId leads to the game.
        if (parsed.isHierarchical() && parsed.getQueryParameter("gameId") != null) {
            return YYUriCode.jumpGame;
        }
        if (parsed.isHierarchical() && parsed.getQueryParameter("channelId") != null) {
            return YYUriCode.openExactlyChannel;
        }
        return YYUriCode.none;
    }

    @Override
    public boolean handleUriString(String uri) {
        int code = matchCode(uri);
        MLog.info(TAG, "handleUriString %s code=%d", uri, code);
        // True for any matching link, though nothing is opened beyond the log line.
        return code != YYUriCode.none;
    }
}
