package com.yy.im.floatnotice;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/** Hears the actions on a FloatNoticeView. */
public interface FloatNoticeActionListener {
    /** The notice's close button v was tapped. */
    void onClose(@NotNull View v);
}
