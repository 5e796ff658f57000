package com.yy.im.viewmodel;

import android.text.format.DateUtils;

import androidx.databinding.BindingAdapter;

import com.yy.appbase.ui.widget.image.CircleImageView;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.im.R;
import com.yy.im.model.ChatSession;
import com.yy.im.ui.widget.MutipleAvatarView;

import java.util.List;

/**
 * The binding adapters the IM rows' bindings call for their own attributes.
 */
public class ChatBindingAdapters {

    /** A round avatar from its url, the placeholder until it loads or when there is none. */
    @BindingAdapter("avatarUrl")
    public static void loadAvatar(CircleImageView view, String url) {
        view.setImageResource(R.drawable.im_user_avatar_place_holder);
        if (url != null && !url.isEmpty()) {
            ImageLoader.loadImage(view, url);
        }
    }

    /**
     * A session's time: the hour today, the day this year, the date before; with detailed, the
     * date and the hour. No time (0) shows nothing.
     */
    @BindingAdapter({"time", "detailed"})
    public static void setTime(YYTextView view, long timestamp, boolean detailed) {
        if (timestamp <= 0) {
            view.setText("");
            return;
        }
        int flags;
        if (detailed) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
        } else if (DateUtils.isToday(timestamp)) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        }
        view.setText(DateUtils.formatDateTime(view.getContext(), timestamp, flags));
    }

    /** Names the avatars after the session they stand for. */
    @BindingAdapter("session")
    public static void bindSession(MutipleAvatarView view, ChatSession session) {
        view.setContentDescription(session == null ? null : session.getTitle());
    }

    @BindingAdapter("defaultAvatarRes")
    public static void setDefaultAvatarRes(MutipleAvatarView view, int res) {
        view.setDefaultAvatarRes(res);
    }

    @BindingAdapter("avatarUrls")
    public static void setAvatarUrls(MutipleAvatarView view, List<String> urls) {
        view.setAvatarUrls(urls);
    }

    @BindingAdapter("status")
    public static void setStatus(MutipleAvatarView view, int status) {
        view.setStatus(status);
    }
}
