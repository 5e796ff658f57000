package com.yy.hiyo.relation.base.follow;

import com.yy.appbase.R;
import com.yy.base.utils.ResourceUtils;

import net.ihago.room.srv.follow.EPath;

/** Where follows come from (net.ihago.room.srv.follow.EPath) and how a page names them. */
public class FollowerUtils {
    /** The follow path of a page's entry type (its number as a string): the EPath of that value. */
    public static int enterType2ePath(String entryType) {
        int value;
        // A string that is not a number, null included, gives PATH_NONE's value.
        try {
            value = Integer.parseInt(entryType);
        } catch (NumberFormatException e) {
            return EPath.PATH_NONE.getValue();
        }
        // A number that matches no EPath also gives PATH_NONE's value.
        EPath path = EPath.fromValue(value);
        return (path == null ? EPath.PATH_NONE : path).getValue();
    }

    /** The words a fan's row shows for where the follow came from; empty when unknown. */
    public static String ePath2Text(int ePath) {
        if (ePath == EPath.PATH_OLD_FRIENDS.getValue()) {
            return ResourceUtils.getString(R.string.follow_path_old_friends);
        } else if (ePath == EPath.PATH_FOLLOW_LIST.getValue()) {
            return ResourceUtils.getString(R.string.follow_path_follow_list);
        } else if (ePath == EPath.PATH_FANS_LIST.getValue()) {
            return ResourceUtils.getString(R.string.follow_path_fans_list);
        }
        // Any other path, PATH_NONE included, shows no text.
        return "";
    }
}
