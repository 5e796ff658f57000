/*
 * Callbacks for a social-media entry: view click, entry click, share with its info, and dismiss.
 */
package com.yy.im.listener;

import android.view.View;

import com.yy.appbase.socialmdeia.SocialMediaInfo;

public interface SocialMediaListener {
    void onMediaViewClick(View v);

    void onMediaClick();

    void onMediaShared(SocialMediaInfo smi);

    void onMediaDismiss();
}
