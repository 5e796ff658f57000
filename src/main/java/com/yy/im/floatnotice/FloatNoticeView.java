/*
 * Inflates its layout once and then shows one FloatNoticeInfo at a time; show replaces the info
 * held and its texts and icon. update repaints only when the new info has the same notice id as
 * the one held, so stale updates for other notices are ignored. Close taps go to the action
 * listener.
 */
package com.yy.im.floatnotice;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.appbase.floatnotice.FloatNoticeInfo;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.utils.StringUtils;
import com.yy.im.R;

/**
 * The float notice: an icon, a title, a text and a close button. It shows one FloatNoticeInfo and
 * takes updates of it.
 */
public class FloatNoticeView extends FrameLayout {
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mContent;
    private FloatNoticeInfo mInfo;
    private FloatNoticeActionListener mListener;

    public FloatNoticeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_float_notice, this, true);
        mIcon = findViewById(R.id.iv_float_notice_icon);
        mTitle = findViewById(R.id.tv_float_notice_title);
        mContent = findViewById(R.id.tv_float_notice_content);
        // Taps made before setActionListener is called, or after it is given null, are dropped.
        findViewById(R.id.tv_float_notice_close).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClose(v);
            }
        });
    }

    public void setActionListener(FloatNoticeActionListener listener) {
        mListener = listener;
    }

    /**
     * info must be non-null: its getters are called straight away. It also becomes the notice that
     * update and matchNoticeId compare against.
     */
    public void show(FloatNoticeInfo info) {
        mInfo = info;
        mTitle.setText(info.getTitle());
        mContent.setText(info.getContent());
        ImageLoader.loadImage(mIcon, info.getIconUrl());
    }

    /** Shows info's texts if it is the notice on show (same id). */
    public void update(FloatNoticeInfo info) {
        // E.g. while notice "a" shows, an update for "b" or a null update is ignored.
        if (info != null && matchNoticeId(info.getNoticeId())) {
            show(info);
        }
    }

    public boolean matchNoticeId(String id) {
        // False until show has been called once.
        return mInfo != null && StringUtils.equal(mInfo.getNoticeId(), id);
    }
}
