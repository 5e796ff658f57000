/*
 * Handles a single message. On OPEN_NEW_ADD_FRIENDS_PAGE it builds a page context, a presenter and
 * a window that point at each other, pushes the window and asks the presenter to refresh the red
 * point. When that window detaches, onWindowDetach destroys the presenter and the context and
 * clears all three fields.
 */
package com.yy.im.addfriend;

import android.os.Message;

import com.yy.appbase.core.DefaultWindowController;
import com.yy.framework.core.Environment;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.mvp.base.PageMvpContext;

/**
 * Opens the add-friends page (OPEN_NEW_ADD_FRIENDS_PAGE; arg1: where it was opened from): its
 * window on a NewAddFriendsPresenter, ended with the window.
 */
public class NewAddFriendsPageController extends DefaultWindowController {
    private NewAddFriendsWindow window;
    private NewAddFriendsPresenter presenter;
    private PageMvpContext mvpContext;

    public NewAddFriendsPageController(Environment environment) {
        super(environment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE) {
            // Any earlier page is popped first, so the three fields only ever describe one open
            // window.
            if (window != null) {
                mWindowMgr.popWindow(false, window);
            }
            mvpContext = new PageMvpContext(mContext, "NewAddFriends");
            presenter = new NewAddFriendsPresenter();
            presenter.onInit(mvpContext);
            window = new NewAddFriendsWindow(mContext, this, presenter);
            // The window is set as the listener before refreshRedPoint runs last, so the red point
            // result has a view to reach.
            presenter.setListener(window);
            presenter.setDialogManager(mDialogLinkManager);
            presenter.setReportSource(msg.arg1);
            mWindowMgr.pushWindow(window, true);
            presenter.refreshRedPoint();
        }
    }

    @Override
    public void onWindowDetach(AbstractWindow window) {
        super.onWindowDetach(window);
        // Detach is called for every window of this controller. Only the tracked one ends the
        // presenter and then its context.
        if (window == this.window) {
            presenter.onDestroy();
            mvpContext.onDestroy();
            this.window = null;
            presenter = null;
            mvpContext = null;
        }
    }
}
