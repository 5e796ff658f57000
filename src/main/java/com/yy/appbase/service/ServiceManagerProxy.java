package com.yy.appbase.service;

/**
 * The app-wide service manager, set by the app when it builds the framework.
 */
public class ServiceManagerProxy {
    /**
     * Null until setup; until then getService answers null rather than throwing.
     */
    private static IServiceManager sServiceManager;

    public static void setup(IServiceManager serviceManager) {
        sServiceManager = serviceManager;
    }

    public static IServiceManager getServiceManager() {
        return sServiceManager;
    }

    /**
     * Same as getServiceManager.
     */
    public static IServiceManager getInstance() {
        return sServiceManager;
    }

    public static <T> T getService(Class<T> cls) {
        return sServiceManager == null ? null : sServiceManager.getService(cls);
    }
}
