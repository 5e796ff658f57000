package com.yy.appbase.service;

import com.yy.framework.core.Environment;

public interface IServiceManager {
    /** The service registered for the class, built on first use; null when none is. */
    <T> T getService(Class<T> cls);

    <T> void setService(Class<T> cls, IServiceCreator<T> creator);

    /** Calls back with the service once it is registered, at once if it already is. */
    <T> void observeService(Class<T> cls, IServiceObserver<T> observer);

    interface IServiceCreator<T> {
        /**
         * The manager is passed in so a service can look up the services it needs while being
         * built.
         */
        T createService(Environment env, IServiceManager serviceManager);
    }

    interface IServiceObserver<T> {
        /**
         * This receives the service once it is registered.
         */
        void onServiceCreated(T service);
    }
}
