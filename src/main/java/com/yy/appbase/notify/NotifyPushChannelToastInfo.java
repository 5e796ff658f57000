package com.yy.appbase.notify;

/**
 * A floating toast that guides the user from an official game message into a channel; sent with
 * BaseMsgDef.OFFICIAL_GAME_TO_CHANNEL.
 */
public class NotifyPushChannelToastInfo {
    /**
     * All fields are final and set once in the constructor, so an instance never changes after it
     * is sent.
     */
    private final String title;
    private final String content;
    private final String channelId;
    private final String gameId;
    private final int source;

    /**
     * There are no checks here, so any of the strings may be null.
     */
    public NotifyPushChannelToastInfo(String title, String content, String channelId, String gameId, int source) {
        this.title = title;
        this.content = content;
        this.channelId = channelId;
        this.gameId = gameId;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGameId() {
        return gameId;
    }

    public int getSource() {
        return source;
    }
}
