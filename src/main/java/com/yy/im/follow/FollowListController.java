/*
 * Handles one message by building a window that holds the follow page and pushing it; later
 * messages push the same window again while it still exists. The window and its presenter live and
 * die together: openWindow creates both, and onWindowDetach hands the presenter its teardown and
 * clears both fields, so the next message builds fresh ones.
 */
package com.yy.im.follow;

import android.os.Message;

import com.yy.appbase.core.DefaultWindowController;
import com.yy.appbase.ui.widget.bar.SimpleTitleBar;
import com.yy.base.logger.MLog;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.core.Environment;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.im.R;
import com.yy.im.friend.FansFollowPageView;
import com.yy.im.friend.follow.FollowPresenter;

/**
 * Opens the list of whom the signed-in user follows (OPEN_FOLLOW_LIST_WINDOW) in a window of its
 * own: a title bar with back, and the follow page (load-more, follow buttons, a tap opens the chat).
 */
public class FollowListController extends DefaultWindowController {
    private static final String TAG = "FollowListController";

    private DefaultWindow window;
    private FollowPresenter presenter;

    public FollowListController(Environment environment) {
        super(environment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == ImBaseMsgDef.OPEN_FOLLOW_LIST_WINDOW) {
            openWindow();
        }
    }

    private void openWindow() {
        // A window still held has not been detached yet, so it is pushed again rather than rebuilt
        // with a second presenter.
        if (window != null) {
            mWindowMgr.pushWindow(window, true);
            return;
        }
        MLog.info(TAG, "open follow list");
        presenter = new FollowPresenter();
        window = new DefaultWindow(mContext, this, "FollowListPage");
        SimpleTitleBar titleBar = new SimpleTitleBar(mContext);
        titleBar.setLeftBtn(R.drawable.icon_nav_back, v -> mWindowMgr.popWindow(true, window));
        titleBar.setLeftTitle(ResourceUtils.getString(R.string.title_follow_tab));
        window.getBarLayer().addView(titleBar);
        // The second argument makes the presenter ask for its first page at once, so the list
        // starts loading before the window is pushed.
        FansFollowPageView page = presenter.createView(mContext, true);
        window.getBaseLayer().addView(page);
        mWindowMgr.pushWindow(window, true);
    }

    public DefaultWindow getWindow() {
        return window;
    }

    @Override
    public void onWindowDetach(AbstractWindow detached) {
        super.onWindowDetach(detached);
        // Only this controller's own window ends the presenter; onViewDestroyed clears its view
        // and adapter, so answers that come later find no page and are dropped.
        if (detached == window) {
            if (presenter != null) {
                presenter.onViewDestroyed();
            }
            presenter = null;
            window = null;
        }
    }
}
