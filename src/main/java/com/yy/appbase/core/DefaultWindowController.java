package com.yy.appbase.core;

import android.view.KeyEvent;

import com.yy.framework.core.Environment;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.UICallBacks;

/**
 * A controller that owns windows: it hears their life on the stack, and back or exit pops them.
 */
public class DefaultWindowController extends DefaultController implements UICallBacks {

    public DefaultWindowController(Environment environment) {
        super(environment);
    }

    @Override
    public void onWindowExitEvent(boolean animated) {
        // An exit event pops the window through the stack manager, passing animated through.
        mWindowMgr.popWindow(animated);
    }

    @Override
    public void onWindowAttach(AbstractWindow window) {
    }

    @Override
    public void onWindowDetach(AbstractWindow window) {
    }

    @Override
    public void onWindowShown(AbstractWindow window) {
    }

    @Override
    public void onWindowHidden(AbstractWindow window) {
    }

    @Override
    public boolean onWindowKeyEvent(int keyCode, KeyEvent event) {
        // Only the back key is considered; any other key returns false, as does a back key the
        // controller declines.
        return keyCode == KeyEvent.KEYCODE_BACK && onWindowBackKeyEvent();
    }

    /** True when the controller took the back key; false lets the window pop. */
    protected boolean onWindowBackKeyEvent() {
        return false;
    }
}
