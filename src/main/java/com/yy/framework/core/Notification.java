/*
 * Carries a notification id and a mutable payload; obtain always allocates a new instance rather
 * than reusing one.
 */
package com.yy.framework.core;

/**
 * One broadcast: its id and an optional payload.
 */
public class Notification {
    public final int id;
    public Object extObj;

    public Notification(int id, Object extObj) {
        this.id = id;
        this.extObj = extObj;
    }

    public static Notification obtain(int id) {
        return new Notification(id, null);
    }

    public static Notification obtain(int id, Object extObj) {
        return new Notification(id, extObj);
    }
}
