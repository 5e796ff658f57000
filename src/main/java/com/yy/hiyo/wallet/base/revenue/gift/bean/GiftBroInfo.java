package com.yy.hiyo.wallet.base.revenue.gift.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Who got which gift, as a gift broadcast tells it.
 */
public class GiftBroInfo {
    /**
     * The key into the gift list; 0 when the broadcast has no props_id.
     */
    @SerializedName("props_id")
    private int propsId;
    @SerializedName("count")
    private int propsCount;
    @SerializedName("recv_uid")
    private long recvUid;
    /**
     * Null when the broadcast has no recv_nick.
     */
    @SerializedName("recv_nick")
    private String recvNickname;
    /** The channel (place) the gift was sent in. */
    @SerializedName("channel")
    private int usedChannel;

    public int getPropsId() {
        return propsId;
    }

    public int getPropsCount() {
        return propsCount;
    }

    public long getRecvUid() {
        return recvUid;
    }

    public String getRecvNickname() {
        return recvNickname;
    }

    public int getUsedChannel() {
        return usedChannel;
    }
}
