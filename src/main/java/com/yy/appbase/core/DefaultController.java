/*
 * Gives controllers a common base: each is built from an Environment, from which it takes the
 * activity and the window stack once, and it answers dispatcher messages and notifications with
 * defaults that do nothing until a subclass overrides them. Registrations and outgoing messages
 * all go through the single MsgDispatcher instance, and services are reached through
 * ServiceManagerProxy.
 */
package com.yy.appbase.core;

import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.yy.appbase.service.IServiceManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Environment;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.INotify;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.WindowStackManager;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;

/**
 * Base of the controllers: handles the messages registered to it and the notifications it
 * listens to, and reaches the window stack and the services.
 */
public class DefaultController implements IMsgHandler, INotify {
    public final FragmentActivity mContext;
    public final WindowStackManager mWindowMgr;
    protected final Environment mEnvironment;
    protected final DialogLinkManager mDialogLinkManager;

    /**
     * The context is read before the DialogLinkManager is built, since the manager is made from
     * it; each controller gets a manager of its own.
     */
    public DefaultController(Environment environment) {
        mEnvironment = environment;
        mContext = environment.getContext();
        mWindowMgr = environment.getWindowManager();
        mDialogLinkManager = new DialogLinkManager(mContext);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public Object handleMessageSync(Message msg) {
        // Without an override, every synchronous message this controller handles answers null.
        return null;
    }

    @Override
    public void notify(Notification notification) {
    }

    /**
     * Ties the message code to this controller on the shared dispatcher; the default handlers
     * ignore what arrives, so a subclass that registers codes must override handleMessage or
     * handleMessageSync.
     */
    protected void registerMessage(int what) {
        MsgDispatcher.getInstance().registerMessage(what, this);
    }

    public void sendMessage(int what) {
        MsgDispatcher.getInstance().sendMessage(what);
    }

    public void sendMessage(Message msg) {
        MsgDispatcher.getInstance().sendMessage(msg);
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        MsgDispatcher.getInstance().sendMessage(what, arg1, arg2, obj);
    }

    public Object sendMessageSync(int what) {
        return MsgDispatcher.getInstance().sendMessageSync(what);
    }

    public Object sendMessageSync(Message msg) {
        return MsgDispatcher.getInstance().sendMessageSync(msg);
    }

    public IServiceManager getServiceManager() {
        return ServiceManagerProxy.getServiceManager();
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    public FragmentActivity getContext() {
        return mContext;
    }

    public DialogLinkManager getDialogLinkManager() {
        return mDialogLinkManager;
    }

    public AbstractWindow getCurrentWindow() {
        return mWindowMgr.getCurrentWindow();
    }
}
