package com.yy.appbase.yyuri;

/**
 * What an app link leads to, as IYYUriService.matchCode tells it.
 */
public class YYUriCode {
    /** Not an app link. */
    public static final int none = 0;
    /** A game's page (a "gameId" query parameter). */
    public static final int jumpGame = 1;
    /** A channel (a "channelId" query parameter). */
    public static final int openExactlyChannel = 2;
    /** A web page. */
    public static final int openWeb = 3;
}
