package com.yy.appbase.kvomodule;

import java.util.HashMap;
import java.util.Map;

/**
 * The KVO modules the app's parts register, by the interface they serve; each is built on first
 * use.
 */
public class KvoModuleManager {
    private static final Map<Class<?>, IModuleCreator<?>> sCreators = new HashMap<>();
    private static final Map<Class<?>, Object> sModules = new HashMap<>();

    public interface IModuleCreator<T> {
        T createModule();
    }

    public static synchronized <T> void registerModule(Class<T> cls, IModuleCreator<? extends T> creator) {
        sCreators.put(cls, creator);
        sModules.remove(cls);
    }

    /** The module registered for cls, or null when none is. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getModule(Class<T> cls) {
        Object module = sModules.get(cls);
        if (module == null) {
            IModuleCreator<?> creator = sCreators.get(cls);
            if (creator != null) {
                module = creator.createModule();
                sModules.put(cls, module);
            }
        }
        return (T) module;
    }
}
