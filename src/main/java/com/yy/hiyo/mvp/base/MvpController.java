package com.yy.hiyo.mvp.base;

import android.view.View;

import com.yy.appbase.core.DefaultWindowController;
import com.yy.framework.core.Environment;
import com.yy.framework.core.ui.AbstractWindow;

import java.util.List;

/**
 * A window controller for pages built on a PageMvpContext: it tells its page before a window of
 * its own is hidden, and what lies behind it on the window stack.
 */
public class MvpController extends DefaultWindowController {

    public MvpController(Environment environment) {
        super(environment);
    }

    @Override
    public void onWindowHidden(AbstractWindow window) {
        // The hook runs first, so the page sees its window before the base class's hiding work.
        beforeWindowHide(window);
        super.onWindowHidden(window);
    }

    /** Runs as window is about to be hidden, before onWindowHidden's own work. */
    protected void beforeWindowHide(AbstractWindow window) {
    }

    /** The window right below the given one on the stack, or null when there is none. */
    protected View onGetViewBehind(View window) {
        List<AbstractWindow> windows = mWindowMgr.getWindows();
        int index = windows.indexOf(window);
        // A window at the bottom of the stack (index 0), or one not on it (-1), gives null.
        // Example: for stack [A, B, C], C gives B.
        return index > 0 ? windows.get(index - 1) : null;
    }
}
