/*
 * Keeps one service per class, built lazily: the creator set for a class makes the service on the
 * first getService, and the result is kept until setService gives the class a new creator.
 * Observers of a class with no creator yet wait in a list, and setService hands each of them the
 * service once the creator arrives.
 */
package com.yy.appbase.service;

import com.yy.framework.core.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceManager implements IServiceManager {
    private final Environment mEnvironment;
    private final Map<Class<?>, IServiceCreator<?>> mCreators = new HashMap<>();
    private final Map<Class<?>, Object> mServices = new HashMap<>();
    private final Map<Class<?>, List<IServiceObserver<?>>> mObservers = new HashMap<>();

    public ServiceManager(Environment environment) {
        mEnvironment = environment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> cls) {
        Object service = mServices.get(cls);
        IServiceCreator<?> creator = mCreators.get(cls);
        // A class with neither a kept service nor a creator gives null; the creator is asked only
        // while no service is kept.
        if (service == null && creator != null) {
            service = creator.createService(mEnvironment, this);
            mServices.put(cls, service);
        }
        return (T) service;
    }

    @Override
    public <T> void setService(Class<T> cls, IServiceCreator<T> creator) {
        List<IServiceObserver<?>> waiting;
        synchronized (this) {
            mCreators.put(cls, creator);
            // Dropping the kept service makes the next getService build one with the new creator.
            mServices.remove(cls);
            waiting = mObservers.remove(cls);
        }
        // Waiting observers are answered after the lock is released, through observeService, which
        // now finds the creator and calls onServiceCreated on this thread.
        if (waiting != null) {
            for (IServiceObserver<?> observer : waiting) {
                observeService(cls, (IServiceObserver<T>) observer);
            }
        }
    }

    @Override
    public <T> void observeService(Class<T> cls, IServiceObserver<T> observer) {
        synchronized (this) {
            if (!mCreators.containsKey(cls)) {
                List<IServiceObserver<?>> list = mObservers.get(cls);
                if (list == null) {
                    list = new ArrayList<>();
                    mObservers.put(cls, list);
                }
                list.add(observer);
                return;
            }
        }
        observer.onServiceCreated(getService(cls));
    }
}
