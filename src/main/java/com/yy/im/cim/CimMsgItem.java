package com.yy.im.cim;

import androidx.annotation.NonNull;

import com.hummer.im.model.chat.Content;

import org.json.JSONObject;

/**
 * The content of a one-to-one CIM message: the legacy IM item's push id, inner type and message
 * text. It travels as the Hummer content type "cim_msg_item" with the data
 * {"pushid", "msg_innertype", "msg"}, the same keys a server notification's JSON uses.
 */
public class CimMsgItem extends Content {
    /**
     * The content type name the codec registers.
     */
    static final String TYPE = "cim_msg_item";

    private final long pushId;
    private final long innerType;
    private final String msg;

    public CimMsgItem(long pushId, long innerType, String msg) {
        this.pushId = pushId;
        this.innerType = innerType;
        // A null message is stored as "", so getMsg and toJson never see null.
        this.msg = msg == null ? "" : msg;
    }

    /**
     * Reads the item from its JSON form. Missing keys read as 0 and an empty message; a null
     * object throws, which callers catch.
     */
    public CimMsgItem(JSONObject obj) {
        this(obj.optLong("pushid"), obj.optLong("msg_innertype"), obj.optString("msg", ""));
    }

    public long getPushId() {
        return pushId;
    }

    public long getInnerType() {
        return innerType;
    }

    public String getMsg() {
        return msg;
    }

    JSONObject toJson() throws Exception {
        // The keys must match those the JSON constructor reads.
        return new JSONObject().put("pushid", pushId).put("msg_innertype", innerType).put("msg", msg);
    }

    /** Registers the codec with the SDK; calling it again replaces the same codec. */
    public static void installCodec() {
        // decode builds the item through the JSON constructor, with its defaults for missing keys.
        Content.registerCodec(new Content.Codec() {
            @Override
            public String type() {
                return TYPE;
            }

            @Override
            public Class<? extends Content> contentClass() {
                return CimMsgItem.class;
            }

            @Override
            public JSONObject encode(Content content) throws Exception {
                // The codec is registered only for CimMsgItem, so the content is cast to it.
                return ((CimMsgItem) content).toJson();
            }

            @Override
            public Content decode(JSONObject data) {
                return new CimMsgItem(data);
            }
        });
    }

    @NonNull
    @Override
    public String toString() {
        return "CimMsgItem{pushId=" + pushId + ", innerType=" + innerType + ", msg=" + msg + "}";
    }
}
