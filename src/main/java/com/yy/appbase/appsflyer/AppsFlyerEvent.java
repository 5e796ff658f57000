package com.yy.appbase.appsflyer;

/**
 * One AppsFlyer event: its id (the friend-count ones carry the count in the id).
 */
public class AppsFlyerEvent {
    public static final String KEY_FRIEND_NUM = "friend_num";
    public static final String KEY_ADD_FRIEND_NUM = "add_friend_num";
    /** The user invited someone to a game. */
    public static final String INVITE_GAME_NUM = "invite_game_num";

    private String eventId;

    public AppsFlyerEvent() {
    }

    /**
     * The no-argument constructor leaves eventId null, so toString then gives
     * "AppsFlyerEvent{null}".
     */
    public AppsFlyerEvent(String eventId) {
        this.eventId = eventId;
    }

    /**
     * This returns this, so it can be chained after the no-argument constructor.
     */
    public AppsFlyerEvent eventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public String toString() {
        return "AppsFlyerEvent{" + eventId + "}";
    }
}
