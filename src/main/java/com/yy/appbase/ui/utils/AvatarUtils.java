package com.yy.appbase.ui.utils;

import com.yy.appbase.R;

/** Users' avatars. */
public class AvatarUtils {
    /** The avatar shown for a user of sex (1 male, else female) who has none, or while it loads. */
    public static int getDefaultAvatar(int sex) {
        // Any value but 1, such as 0 or unknown, gets the female avatar.
        return sex == 1 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female;
    }
}
