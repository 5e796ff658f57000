package com.yy.im.model;

/**
 * What a notice row (msgType 42) shows, kept as JSON in its content: a digest post push (ptype,
 * avatar, nick, info url) or a friends-joined notice (type 10, the friends' avatars and data as
 * JSON), with its text, time and jump url.
 */
public class DigestData {
    private long ts;
    private String content;
    private int type;
    private int ptype;
    private String jumpUrl;
    private String avatar;
    private String nick;
    private String info;
    private String inviteAvatar;
    private String inviteFriendData;

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInviteAvatar(String inviteAvatar) {
        this.inviteAvatar = inviteAvatar;
    }

    public void setInviteFriendData(String inviteFriendData) {
        this.inviteFriendData = inviteFriendData;
    }
}
