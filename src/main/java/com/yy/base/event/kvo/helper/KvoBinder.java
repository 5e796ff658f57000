package com.yy.base.event.kvo.helper;

import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.event.kvo.KvoSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds every KvoMethodAnnotation method of a target to the sources given, and unbinds them all
 * at once.
 */
public class KvoBinder {
    private final Object mTarget;
    private final List<KvoSource> mSources = new ArrayList<>();

    public KvoBinder(Object target) {
        mTarget = target;
    }

    /** Binds the target to source alone: any source bound before is unbound first. */
    public void singleBindSourceTo(KvoSource source) {
        // Unbinding first keeps the target bound to at most one source.
        clearAllKvoConnections();
        if (source == null) {
            return;
        }
        // Only methods declared by the target's own class are bound, not inherited ones. No
        // current value is sent, unlike Kvo.autoBindingTo.
        for (Method method : mTarget.getClass().getDeclaredMethods()) {
            KvoMethodAnnotation annotation = method.getAnnotation(KvoMethodAnnotation.class);
            if (annotation != null && annotation.sourceClass().isInstance(source)) {
                Kvo.addKvoBinding(source, mTarget, method.getName());
            }
        }
        // Recorded so that clearAllKvoConnections can undo the binding.
        mSources.add(source);
    }

    public void clearAllKvoConnections() {
        for (KvoSource source : mSources) {
            // Every annotated method is removed by name, even ones never bound to this source.
            // Removing a binding that does not exist does nothing.
            for (Method method : mTarget.getClass().getDeclaredMethods()) {
                if (method.getAnnotation(KvoMethodAnnotation.class) != null) {
                    Kvo.removeKvoBinding(source, mTarget, method.getName());
                }
            }
        }
        mSources.clear();
    }
}
