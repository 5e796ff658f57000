// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals.shared;

import androidx.annotation.NonNull;

import com.hummer.im.model.completion.CompletionUtils;
import com.hummer.im.model.completion.RichCompletion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's service registry: each service by the class it is asked for. The app registers its
 * Channel here; the SDK registers its own services. Services that implement {@link Service} are
 * initialized, opened and closed by HMR in dependency order.
 */
public final class ServiceProvider {

    /** A service with a lifecycle. */
    public interface Service {
        /** Once, when the SDK is initialized (or on registration after that). */
        default void initService() {
        }

        /** On each HMR.open, after the services it depends on are open. */
        default void openService(@NonNull RichCompletion completion) {
            CompletionUtils.dispatchSuccess(completion);
        }

        /** On HMR.close, before the services it depends on close. */
        default void closeService() {
        }

        /** Services (by registered class) that must be open before this one. */
        default Class[] staticDependencies() {
            return null;
        }

        /** Further services this one needs before it opens, declared by the implementation. */
        default Class[] inherentDynamicDependencies() {
            return null;
        }

        /** Services that need this one: they open after it. */
        default Class[] plantingDynamicDependencies() {
            return null;
        }
    }

    private static final Map<Class<?>, Object> sServices = new LinkedHashMap<>();
    private static boolean sInitialized;

    private ServiceProvider() {
    }

    /** Registers (or replaces) the instance served for cls. */
    public static <T> void register(Class<T> cls, T instance) {
        boolean init;
        synchronized (sServices) {
            sServices.put(cls, instance);
            init = sInitialized;
        }
        if (init && instance instanceof Service) {
            ((Service) instance).initService();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> cls) {
        synchronized (sServices) {
            return (T) sServices.get(cls);
        }
    }

    /** Initializes every registered service; later registrations are initialized as they come. */
    public static void initServices() {
        List<Service> services;
        synchronized (sServices) {
            if (sInitialized) {
                return;
            }
            sInitialized = true;
            services = orderedServices();
        }
        for (Service s : services) {
            s.initService();
        }
    }

    /**
     * The registered lifecycle services, each after those it depends on (static and inherent
     * dependencies, and services that plant themselves before it). Cycles are broken by
     * registration order.
     */
    public static List<Service> orderedServices() {
        synchronized (sServices) {
            Map<Class<?>, List<Class<?>>> deps = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, Object> e : sServices.entrySet()) {
                if (e.getValue() instanceof Service) {
                    deps.put(e.getKey(), new ArrayList<>());
                }
            }
            for (Class<?> key : deps.keySet()) {
                Service s = (Service) sServices.get(key);
                addAll(deps.get(key), s.staticDependencies());
                addAll(deps.get(key), s.inherentDynamicDependencies());
                Class[] planted = s.plantingDynamicDependencies();
                if (planted != null) {
                    for (Class<?> other : planted) {
                        if (deps.containsKey(other)) {
                            deps.get(other).add(key);
                        }
                    }
                }
            }
            List<Service> out = new ArrayList<>();
            List<Class<?>> done = new ArrayList<>();
            for (Class<?> key : deps.keySet()) {
                visit(key, deps, done, new ArrayList<>(), out);
            }
            return out;
        }
    }

    private static void addAll(List<Class<?>> list, Class[] classes) {
        if (classes != null) {
            for (Class<?> c : classes) {
                list.add(c);
            }
        }
    }

    private static void visit(Class<?> key, Map<Class<?>, List<Class<?>>> deps, List<Class<?>> done,
                              List<Class<?>> visiting, List<Service> out) {
        if (done.contains(key) || visiting.contains(key) || !deps.containsKey(key)) {
            return;
        }
        visiting.add(key);
        for (Class<?> dep : deps.get(key)) {
            visit(dep, deps, done, visiting, out);
        }
        visiting.remove(key);
        done.add(key);
        out.add((Service) sServices.get(key));
    }
}
