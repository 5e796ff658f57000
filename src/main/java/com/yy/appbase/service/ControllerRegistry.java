/*
 * Lets controllers be registered before they exist. A LazyController placeholder is registered
 * with the message dispatcher and notification center for the given ids. The first message or
 * notification that reaches it builds the real controller through the creator. Building registers
 * the ids with the controller and removes the placeholder from the notification center, so later
 * notifications go straight to the controller. get is synchronized so that first arrivals on
 * several threads build one controller.
 */
package com.yy.appbase.service;

import android.os.Message;

import com.yy.appbase.core.DefaultController;
import com.yy.framework.core.Environment;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.INotify;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;

public class ControllerRegistry implements IControllerRegistryService {
    private final Environment mEnvironment;

    public ControllerRegistry(Environment environment) {
        mEnvironment = environment;
    }

    @Override
    public <T extends DefaultController> void registerController(int[] messages, int[] notifications, Class<T> cls,
                                                                 IControllerCreator<T> creator) {
        // Null arrays become empty ones, so these loops and the later registration in get need no
        // null checks.
        LazyController lazy = new LazyController(messages == null ? new int[0] : messages,
                notifications == null ? new int[0] : notifications, creator);
        for (int what : lazy.messages) {
            MsgDispatcher.getInstance().registerMessage(what, lazy);
        }
        for (int id : lazy.notifications) {
            // Ids carrying FLAG_NO_CREATE are never registered for the placeholder, so they cannot
            // trigger creation: 0x40000005 is skipped here.
            if ((id & FLAG_NO_CREATE) == 0) {
                NotificationCenter.getGlobalInstance().register(id, lazy);
            }
        }
    }

    /** Stands in for the controller until its first id arrives, then hands every id to it. */
    private class LazyController implements IMsgHandler, INotify {
        final int[] messages;
        final int[] notifications;
        final IControllerCreator<?> creator;
        DefaultController controller;

        LazyController(int[] messages, int[] notifications, IControllerCreator<?> creator) {
            this.messages = messages;
            this.notifications = notifications;
            this.creator = creator;
        }

        synchronized DefaultController get() {
            if (controller == null) {
                controller = creator.createController(mEnvironment);
                for (int what : messages) {
                    // The placeholder stays registered with the dispatcher; any message it still
                    // receives goes to this same controller.
                    MsgDispatcher.getInstance().registerMessage(what, controller);
                }
                for (int id : notifications) {
                    NotificationCenter.getGlobalInstance().unregister(id, this);
                    // The placeholder is unregistered under the id as given, and the controller is
                    // registered with the flag cleared, so 0x40000005 becomes 5.
                    NotificationCenter.getGlobalInstance().register(id & ~FLAG_NO_CREATE, controller);
                }
            }
            return controller;
        }

        @Override
        public void handleMessage(Message msg) {
            get().handleMessage(msg);
        }

        @Override
        public Object handleMessageSync(Message msg) {
            // A synchronous sender gets the controller's answer even for the first message, the
            // one that builds it.
            return get().handleMessageSync(msg);
        }

        /** The built controller, registered for the id, hears the notification from the center. */
        @Override
        public void notify(Notification notification) {
            get();
        }
    }
}
