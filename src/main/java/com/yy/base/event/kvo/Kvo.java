/*
 * Keeps, per source, the list of target methods bound to it. addKvoBinding and autoBindingTo add
 * entries, and the unbinding methods drop them. notifyChanged, called on a source's change, calls
 * each entry whose annotation names the changed field and matches the source's class. Map access
 * runs under the map's lock, while delivery runs outside it.
 */
package com.yy.base.event.kvo;

import com.yy.base.taskexecutor.YYTaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds the annotated methods of a target to the fields of a KvoSource: each change made with
 * KvoSource.setValue calls the bound methods with a KvoEventIntent.
 */
public final class Kvo {
    /**
     * Weak keys let a source be collected along with its bindings; a Binding holds its target
     * strongly, so a bound target stays alive while its source does.
     */
    private static final Map<KvoSource, List<Binding>> sBindings = new WeakHashMap<>();

    private Kvo() {
    }

    private static final class Binding {
        final Object target;
        final Method method;
        final KvoMethodAnnotation annotation;

        Binding(Object target, Method method, KvoMethodAnnotation annotation) {
            this.target = target;
            this.method = method;
            this.annotation = annotation;
        }
    }

    /**
     * Binds target's method methodName (annotated with KvoMethodAnnotation) to source; a second
     * binding of the same method is ignored.
     */
    public static void addKvoBinding(KvoSource source, Object target, String methodName) {
        if (source == null || target == null) {
            return;
        }
        Method method = findMethod(target.getClass(), methodName);
        KvoMethodAnnotation annotation = method.getAnnotation(KvoMethodAnnotation.class);
        if (annotation == null) {
            throw new IllegalArgumentException(methodName + " has no KvoMethodAnnotation");
        }
        synchronized (sBindings) {
            List<Binding> list = sBindings.get(source);
            if (list == null) {
                // Copy-on-write lists let notifyChanged iterate without the lock and let bindings
                // be removed while a loop walks them.
                list = new CopyOnWriteArrayList<>();
                sBindings.put(source, list);
            }
            for (Binding binding : list) {
                // Targets match by identity, so two equal but distinct targets each get a binding.
                if (binding.target == target && binding.method.equals(method)) {
                    return;
                }
            }
            list.add(new Binding(target, method, annotation));
        }
    }

    /**
     * Binds every method of target annotated for source's class (or a superclass of it); each
     * then hears its field's current value once, on the main thread after the caller is done.
     */
    public static void autoBindingTo(KvoSource source, Object target) {
        if (source == null || target == null) {
            return;
        }
        // Superclasses are walked too, and every matching method also gets one posted call with
        // the current value, even when its binding was already there.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                KvoMethodAnnotation annotation = method.getAnnotation(KvoMethodAnnotation.class);
                if (annotation != null && annotation.sourceClass().isInstance(source)) {
                    addKvoBinding(source, target, method.getName());
                    YYTaskExecutor.postToMainThread(() -> notifyCurrent(source, target, method, annotation.name()));
                }
            }
        }
    }

    /** Calls target's bound method with the current value of source's field name, if still bound. */
    private static void notifyCurrent(KvoSource source, Object target, Method method, String name) {
        List<Binding> list;
        // The binding may be gone by the time this posted call runs; the loop then finds no entry
        // and calls nothing.
        synchronized (sBindings) {
            list = sBindings.get(source);
        }
        Object value = source.getValue(name);
        for (Binding binding : list == null ? java.util.Collections.<Binding>emptyList() : list) {
            if (binding.target == target && binding.method.getName().equals(method.getName())) {
                // The old value is null here, since no change happened.
                invoke(binding, new KvoEventIntent(source, name, null, value));
            }
        }
    }

    /** Drops every binding of target on source. */
    public static void autoUnbindingFrom(KvoSource source, Object target) {
        if (source == null || target == null) {
            return;
        }
        synchronized (sBindings) {
            List<Binding> list = sBindings.get(source);
            if (list != null) {
                // Removing while iterating is allowed: the loop walks a snapshot of the
                // copy-on-write list.
                for (Binding binding : list) {
                    if (binding.target == target) {
                        list.remove(binding);
                    }
                }
            }
        }
    }

    public static void removeKvoBinding(KvoSource source, Object target, String methodName) {
        if (source == null || target == null) {
            return;
        }
        synchronized (sBindings) {
            List<Binding> list = sBindings.get(source);
            if (list != null) {
                for (Binding binding : list) {
                    if (binding.target == target && binding.method.getName().equals(methodName)) {
                        list.remove(binding);
                    }
                }
            }
        }
    }

    /**
     * KvoSource.setValue calls this after setting a value that differs from the old one.
     */
    static void notifyChanged(KvoSource source, String name, Object oldValue, Object newValue) {
        List<Binding> list;
        synchronized (sBindings) {
            list = sBindings.get(source);
        }
        if (list == null) {
            return;
        }
        KvoEventIntent intent = new KvoEventIntent(source, name, oldValue, newValue);
        // The loop walks a snapshot, so bindings added or removed while it runs do not affect this
        // pass.
        for (Binding binding : list) {
            // A binding on field "count" skips a change of "title", and it also skips sources not
            // of its annotation's class.
            if (!binding.annotation.name().equals(name)
                    || !binding.annotation.sourceClass().isInstance(source)) {
                continue;
            }
            // With thread 1 and a change made off the main thread, the call is posted; otherwise
            // it runs inline, so the bound method's exceptions reach the setValue caller.
            if (binding.annotation.thread() == 1 && !YYTaskExecutor.isMainThread()) {
                YYTaskExecutor.postToMainThread(() -> invoke(binding, intent));
            } else {
                invoke(binding, intent);
            }
        }
    }

    private static void invoke(Binding binding, KvoEventIntent intent) {
        try {
            binding.method.invoke(binding.target, intent);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Runtime exceptions from the bound method are rethrown as they are; checked ones and
            // errors come wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static Method findMethod(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Picks the first method of that name taking exactly one KvoEventIntent, searching
                // the subclass first; setAccessible lets private methods be bound.
                if (method.getName().equals(name) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == KvoEventIntent.class) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + "(KvoEventIntent) in " + cls.getName());
    }
}
