package com.yy.im.cim;

import android.util.Base64;

import androidx.annotation.NonNull;

import biz.IMMsgItem;

import com.hummer.im.model.chat.Content;

import org.json.JSONObject;

/**
 * The content of a channel (group) CIM message: one protocol IMMsgItem. It travels as the Hummer
 * content type "group_cim_msg" with the data {"item": base64 of the encoded IMMsgItem}.
 */
public class GroupCimMsg extends Content {
    static final String TYPE = "group_cim_msg";

    private final IMMsgItem msgItem;

    public GroupCimMsg(IMMsgItem msgItem) {
        this.msgItem = msgItem;
    }

    public IMMsgItem getMsgItem() {
        return msgItem;
    }

    /** Registers the codec with the SDK; calling it again replaces the same codec. */
    public static void installCodec() {
        Content.registerCodec(new Content.Codec() {
            @Override
            public String type() {
                return TYPE;
            }

            @Override
            public Class<? extends Content> contentClass() {
                return GroupCimMsg.class;
            }

            @Override
            public JSONObject encode(Content content) throws Exception {
                IMMsgItem item = ((GroupCimMsg) content).getMsgItem();
                // A null item is written as zero bytes; decode hands those bytes to the adapter,
                // so the null is not kept as such across a round trip.
                byte[] bytes = item == null ? new byte[0] : IMMsgItem.ADAPTER.encode(item);
                // NO_WRAP keeps the base64 on one line inside the JSON; decoding with DEFAULT
                // reads it either way.
                return new JSONObject().put("item", Base64.encodeToString(bytes, Base64.NO_WRAP));
            }

            @Override
            public Content decode(JSONObject data) throws Exception {
                // A missing "item" is read as empty, the same as what a null item encodes to.
                byte[] bytes = Base64.decode(data.optString("item", ""), Base64.DEFAULT);
                return new GroupCimMsg(IMMsgItem.ADAPTER.decode(bytes));
            }
        });
    }

    @NonNull
    @Override
    public String toString() {
        return "GroupCimMsg{" + msgItem + "}";
    }
}
