package com.yy.im.findfriend.bean;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * A chip for a friend source not yet given: 1 Facebook, 2 location, 3 contacts, 4 Facebook
 * expired, 6 Zalo; 5 is the space between chips.
 */
public class ChannelItem {
    private final int type;

    public ChannelItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The chip's text; null for the space. */
    public String getName() {
        // Type 5 (the space) and any unknown type give null, which callers must allow for.
        switch (type) {
            case 1:
                return ResourceUtils.getString(R.string.channel_connect_facebook);
            case 2:
                return ResourceUtils.getString(R.string.channel_open_location);
            case 3:
                return ResourceUtils.getString(R.string.channel_open_contacts);
            case 4:
                return ResourceUtils.getString(R.string.channel_reconnect_facebook);
            case 6:
                return ResourceUtils.getString(R.string.btn_tips_bind_zalo);
            default:
                return null;
        }
    }

    public int getBgResId() {
        // Only the Facebook chips (1 and 4) get the Facebook background. Every other type, the
        // space included, gets the play one.
        return type == 1 || type == 4 ? R.drawable.selector_friendlist_connect_fb : R.drawable.selector_play;
    }
}
