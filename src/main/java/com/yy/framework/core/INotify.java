/*
 * Receives the notifications NotificationCenter broadcasts for its registered ids.
 */
package com.yy.framework.core;

public interface INotify {
    void notify(Notification notification);
}
