package com.yy.base.event.kvo;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * An object whose fields can be watched: a change made through setValue reaches the methods bound
 * to the field with Kvo.addKvoBinding.
 */
public class KvoSource {

    /**
     * Sets the field named name (declared by this class or a superclass) to value; when the value
     * changes, the bindings on that field are told.
     */
    public void setValue(String name, Object value) {
        // The class is searched first and then its superclasses, so a subclass field hides a
        // superclass field of the same name.
        Field field = findField(getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException("no field " + name + " in " + getClass().getName());
        }
        Object old;
        try {
            field.setAccessible(true);
            // Reading the old value and writing the new one under this lock keeps them paired
            // against other setValue and getValue calls.
            synchronized (this) {
                old = field.get(this);
                // A value of the wrong type, or null for a primitive field, throws
                // IllegalArgumentException.
                field.set(this, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Equal values by equals send no notification. Setting the same list instance again after
        // changing its contents is therefore not reported.
        if (!Objects.equals(old, value)) {
            // Bound methods run outside the lock.
            Kvo.notifyChanged(this, name, old, value);
        }
    }

    /** The current value of the field named name. */
    Object getValue(String name) {
        Field field = findField(getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException("no field " + name + " in " + getClass().getName());
        }
        try {
            field.setAccessible(true);
            synchronized (this) {
                return field.get(this);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field findField(Class<?> cls, String name) {
        // The search stops before Object, so it returns null for a name found in no class of the
        // chain.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
