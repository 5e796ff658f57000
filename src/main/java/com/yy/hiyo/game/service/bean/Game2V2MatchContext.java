package com.yy.hiyo.game.service.bean;

import com.yy.appbase.kvo.UserInfoKS;

import java.util.HashMap;
import java.util.Map;

/** A two-against-two match joined with a friend from a PK invite. */
public class Game2V2MatchContext extends GameMatchContext {
    public final GameContextDef.JoinFrom joinFrom;
    public final Map<String, Object> kv = new HashMap<>();
    private String pkId;
    private UserInfoKS friendUserInfo;

    public Game2V2MatchContext(GameContextDef.JoinFrom joinFrom) {
        // No matched user is known when this match starts, so the base context carries null as the
        // other user.
        super(null);
        this.joinFrom = joinFrom;
    }

    /** Adds key's value to what the match carries (a second value of a key replaces the first). */
    public void addExtendValue(String key, Object value) {
        kv.put(key, value);
    }

    /**
     * Copies every entry of values in; keys already held take the incoming value.
     */
    public void addAllKV(Map<String, Object> values) {
        kv.putAll(values);
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getPkId() {
        return pkId;
    }

    public UserInfoKS getFriendUserInfo() {
        return friendUserInfo;
    }

    public void setFriendUserInfo(UserInfoKS friendUserInfo) {
        this.friendUserInfo = friendUserInfo;
    }
}
