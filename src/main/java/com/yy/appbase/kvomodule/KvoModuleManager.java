package com.yy.appbase.kvomodule;

import com.yy.base.event.kvo.KvoSource;
import com.yy.framework.core.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The KVO modules the app's parts register, by the interface they serve; each is built on first
 * use, once the app has set the environment (initEnv). A module's data, when it keeps one, is the
 * KvoSource its IKvoModule gives.
 */
public class KvoModuleManager {
    private static final Map<Class<?>, IModuleCreator<?>> sCreators = new HashMap<>();
    private static final Map<Class<?>, Object> sModules = new HashMap<>();
    private static final List<InitEnvCallback> sInitEnvCallbacks = new ArrayList<>();
    /** The modules being built: a module asked for while it is built is not built twice. */
    private static final Set<Class<?>> sCreating = new HashSet<>();
    private static Environment sEnvironment;

    public interface IModuleCreator<T> {
        T createModule();
    }

    public interface InitEnvCallback {
        void onInitEnv();
    }

    /**
     * Sets the environment the modules are built in. A new environment is a new framework: the
     * modules built for the old one are dropped, and the callbacks waiting for it run.
     */
    public static void initEnv(Environment environment) {
        List<InitEnvCallback> callbacks;
        synchronized (KvoModuleManager.class) {
            sEnvironment = environment;
            // Dropped so that getModule builds each module again in the new environment.
            sModules.clear();
            // Taken and cleared under the lock, so each waiting callback runs exactly once.
            callbacks = new ArrayList<>(sInitEnvCallbacks);
            sInitEnvCallbacks.clear();
        }
        // Run outside the lock, so a slow callback does not hold up getModule on other threads.
        for (InitEnvCallback callback : callbacks) {
            callback.onInitEnv();
        }
    }

    public static synchronized boolean isKvoInitEnved() {
        return sEnvironment != null;
    }

    /** The environment the modules are built in; null before initEnv. */
    public static synchronized Environment getEnvironment() {
        return sEnvironment;
    }

    /** Runs callback once the environment is set: at once when it already is. */
    public static void addInitEnvCallback(InitEnvCallback callback) {
        synchronized (KvoModuleManager.class) {
            // Checked under the same lock as initEnv: a callback is either queued before initEnv
            // takes the list, or sees the environment and runs here.
            if (sEnvironment == null) {
                sInitEnvCallbacks.add(callback);
                return;
            }
        }
        callback.onInitEnv();
    }

    public static synchronized <T> void registerModule(Class<T> cls, IModuleCreator<? extends T> creator) {
        sCreators.put(cls, creator);
        // A module built by an earlier creator is dropped; the next getModule uses this creator.
        sModules.remove(cls);
    }

    /**
     * The module registered for cls, or null when none is (or the environment is not set yet, or
     * the module is still being built: asked for by its own building).
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getModule(Class<T> cls) {
        Object module = sModules.get(cls);
        // A creator that asks for its own cls gets null here rather than building without end.
        if (module == null && sEnvironment != null && !sCreating.contains(cls)) {
            IModuleCreator<?> creator = sCreators.get(cls);
            if (creator != null) {
                sCreating.add(cls);
                try {
                    // Runs under the class lock. If it throws, cls leaves sCreating and nothing is
                    // stored.
                    module = creator.createModule();
                } finally {
                    sCreating.remove(cls);
                }
                // A null from the creator counts as no module, so the next call builds again.
                sModules.put(cls, module);
            }
        }
        return (T) module;
    }

    /** The data of the module registered for cls, or null when it has none. */
    public static KvoSource getModuleData(Class<?> cls) {
        Object module = getModule(cls);
        return module instanceof IKvoModule ? ((IKvoModule) module).getModuleData() : null;
    }
}
