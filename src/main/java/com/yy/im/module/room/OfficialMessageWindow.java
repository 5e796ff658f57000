/*
 * Shows an OfficialMessagePage in a swipeable window and records where each touch starts. The
 * constructor hands its arguments to the page and adds the page to the base layer.
 * dispatchTouchEvent stores raw screen coordinates on ACTION_DOWN before normal dispatch, and the
 * two getters expose them.
 */
package com.yy.im.module.room;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.im.chatim.OfficialContext;
import com.yy.im.module.room.callback.OfficialMessageActionListener;

public class OfficialMessageWindow extends DefaultWindow {
    private OfficialMessagePage messageView;

    public OfficialMessageWindow(Context context, UICallBacks callBacks, OfficialMessageActionListener actionListener,
                                 ProfileListLoader loader, long uid, OfficialContext officialContext) {
        super(context, callBacks, "OfficialMessage");
        messageView = new OfficialMessagePage(context, callBacks, actionListener, loader, uid, officialContext);
        getBaseLayer().addView(messageView);
        setEnableSwipeGesture(true);
    }

    public OfficialMessagePage getMessageView() {
        return messageView;
    }

    private int lastTouchY;
    private int lastTouchX;

    /**
     * Only ACTION_DOWN updates the fields, so during a drag they still hold the starting point;
     * the float coordinates are truncated to int.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) ev.getRawY();
            lastTouchX = (int) ev.getRawX();
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getLastTouchY() {
        return lastTouchY;
    }

    public int getLastTouchX() {
        return lastTouchX;
    }

    @Override
    public void onShown() {
        super.onShown();
        // Set after super.onShown; SOFT_INPUT_ADJUST_RESIZE makes the window resize when the soft
        // keyboard opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public boolean isTranslucentBar() {
        return true;
    }

    public boolean isDarkMode() {
        return true;
    }

    @Nullable
    public View getNeedOffsetView() {
        return messageView;
    }
}
