package com.yy.im.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.databinding.InverseBindingListener;

import com.yy.appbase.ui.widget.image.CircleImageView;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.memoryrecycle.views.YYView;
import com.yy.base.utils.ResolutionUtils;
import com.yy.im.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The avatars of a session with several people, up to four in a square, with an online dot.
 * It keeps what it shows: the urls without repeats and at most four, and a default avatar
 * (its own placeholder when given none); when that differs from what it was given, it tells the
 * binding's listeners, so the session holds what is shown.
 */
public class MutipleAvatarView extends YYFrameLayout {
    private static final int MAX_AVATARS = 4;

    private final CircleImageView[] avatars = new CircleImageView[MAX_AVATARS];
    private final YYView statusDot;
    private List<String> avatarUrls = new ArrayList<>();
    private int defaultAvatarRes = R.drawable.im_user_avatar_place_holder;
    private InverseBindingListener avatarUrlsListener;
    private InverseBindingListener defaultAvatarResListener;

    public MutipleAvatarView(Context context) {
        this(context, null);
    }

    public MutipleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < MAX_AVATARS; i++) {
            avatars[i] = new CircleImageView(context);
            addView(avatars[i]);
        }
        statusDot = new YYView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.im_online_dot, null));
        statusDot.setBackground(dot);
        statusDot.setVisibility(GONE);
        // A 10dp dot in the bottom end corner, hidden until setStatus(1).
        int dotSize = ResolutionUtils.dip2Px(10);
        addView(statusDot, new LayoutParams(dotSize, dotSize, Gravity.END | Gravity.BOTTOM));
        // A fresh view already shows one cell with the placeholder.
        show();
    }

    public static int getDefaultAvatarRes(MutipleAvatarView view) {
        return view.defaultAvatarRes;
    }

    /**
     * A copy, so the binding can't change the list being shown.
     */
    public static List<String> getAvatarUrls(MutipleAvatarView view) {
        return new ArrayList<>(view.avatarUrls);
    }

    /**
     * Handed in by data binding for two-way binding of the default avatar.
     */
    public static void setDefaultAvatarResAttrChanged(MutipleAvatarView view, InverseBindingListener listener) {
        view.defaultAvatarResListener = listener;
    }

    public static void setAvatarUrlsAttrChanged(MutipleAvatarView view, InverseBindingListener listener) {
        view.avatarUrlsListener = listener;
    }

    /** The avatar shown where a url is missing; 0 keeps the view's own placeholder. */
    public void setDefaultAvatarRes(int res) {
        int shown = res != 0 ? res : R.drawable.im_user_avatar_place_holder;
        boolean changed = shown != defaultAvatarRes;
        defaultAvatarRes = shown;
        show();
        // Also fires when res was 0 and the placeholder was already shown (changed is false, shown
        // != res), so the bound value moves to what is shown.
        if ((changed || shown != res) && defaultAvatarResListener != null) {
            defaultAvatarResListener.onChange();
        }
    }

    public void setAvatarUrls(List<String> urls) {
        List<String> shown = new ArrayList<>();
        if (urls != null) {
            // Repeats are dropped in first-seen order, then nulls, then all past four. Example:
            // [a, b, a, null, c, d, e] keeps [a, b, c, d].
            for (String url : new LinkedHashSet<>(urls)) {
                if (url != null && shown.size() < MAX_AVATARS) {
                    shown.add(url);
                }
            }
        }
        boolean changed = !shown.equals(avatarUrls);
        avatarUrls = shown;
        show();
        // Also fires when the given list differs from what is kept, as with a repeat or a null
        // urls, so the binding receives the trimmed list.
        if ((changed || !shown.equals(urls)) && avatarUrlsListener != null) {
            avatarUrlsListener.onChange();
        }
    }

    /** 1 shows the online dot. */
    public void setStatus(int status) {
        // Any value but 1 hides the dot.
        statusDot.setVisibility(status == 1 ? VISIBLE : GONE);
    }

    private void show() {
        // An empty list still shows one cell, holding only the default avatar.
        int count = Math.max(1, avatarUrls.size());
        for (int i = 0; i < MAX_AVATARS; i++) {
            CircleImageView avatar = avatars[i];
            if (i >= count) {
                avatar.setVisibility(GONE);
                continue;
            }
            avatar.setVisibility(VISIBLE);
            avatar.setLayoutParams(cell(i, count));
            // The default shows first, so a cell isn't blank or showing an old image until its url
            // loads.
            avatar.setImageResource(defaultAvatarRes);
            if (i < avatarUrls.size()) {
                ImageLoader.loadImage(avatar, avatarUrls.get(i));
            }
        }
    }

    /** One avatar alone fills the view; more share it in halves or quarters of 24dp. */
    private LayoutParams cell(int index, int count) {
        if (count == 1) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        int size = ResolutionUtils.dip2Px(24);
        LayoutParams params = new LayoutParams(size, size);
        int horizontal = index % 2 == 0 ? Gravity.START : Gravity.END;
        int vertical = count == 2 ? Gravity.CENTER_VERTICAL : (index < 2 ? Gravity.TOP : Gravity.BOTTOM);
        params.gravity = horizontal | vertical;
        return params;
    }
}
