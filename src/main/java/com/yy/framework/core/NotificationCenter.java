/*
 * Keeps a list of listeners per id. The registration methods are synchronized on the center, while
 * notify takes the list under the lock and iterates outside it, so listeners may register or
 * unregister while being notified.
 */
package com.yy.framework.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcasts notifications to the listeners registered for their id, on the caller's thread.
 */
public class NotificationCenter {
    static NotificationCenter sGlobal = new NotificationCenter();

    private final Map<Integer, List<INotify>> mListeners = new HashMap<>();

    public static NotificationCenter getGlobalInstance() {
        return sGlobal;
    }

    public synchronized void register(int id, INotify listener) {
        List<INotify> list = mListeners.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mListeners.put(id, list);
        }
        // A null or already present listener is skipped, so registering twice still notifies once;
        // an empty list is still created for the id.
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int id, INotify listener) {
        List<INotify> list = mListeners.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Drops listener from every id it is registered for. */
    public synchronized void unregisterAll(INotify listener) {
        for (List<INotify> list : mListeners.values()) {
            list.remove(listener);
        }
    }

    public void notify(Notification notification) {
        List<INotify> list;
        synchronized (this) {
            list = mListeners.get(notification.id);
        }
        // A listener added while the notification is delivered hears it too.
        Set<INotify> heard = Collections.newSetFromMap(new IdentityHashMap<>());
        // Each pass iterates a copy-on-write snapshot and calls every listener not yet notified;
        // another pass runs until one calls nobody, so each listener hears the notification once.
        for (boolean added = list != null; added; ) {
            added = false;
            for (INotify listener : list) {
                if (heard.add(listener)) {
                    listener.notify(notification);
                    added = true;
                }
            }
        }
    }
}
