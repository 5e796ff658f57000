/*
 * Maps a guide type to two texts: the tip, where types 1 and 4 share the Facebook text, and the
 * button label.
 */
package com.yy.im.findfriend.bean;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/** A page of the permission guide: 0 share, 1 Facebook, 2 location, 3 contacts, 4 Facebook auth. */
public class Guide {
    public final int type;

    public Guide(int type) {
        this.type = type;
    }

    public String getTips() {
        switch (type) {
            case 0:
                return ResourceUtils.getString(R.string.invite_friends_guide);
            case 1:
            case 4:
                return ResourceUtils.getString(R.string.channel_connect_facebook);
            case 2:
                return ResourceUtils.getString(R.string.channel_open_location);
            // Type 3 and any unknown type get the contacts tip.
            default:
                return ResourceUtils.getString(R.string.channel_open_contacts);
        }
    }

    public String getGuideText() {
        // Only type 0 gets the share label; every other type gets the go label.
        return ResourceUtils.getString(type == 0 ? R.string.guide_share : R.string.guide_go);
    }
}
