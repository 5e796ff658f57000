package com.yy.appbase.core;

/**
 * A module's entry: the app builds it by class name and calls its stages in order.
 */
public abstract class AbsFirstOrderModuleLoader {
    /**
     * Every stage is abstract, so each module must implement all of them, even as empty bodies.
     */
    public abstract void afterEnvInit();

    public abstract void afterStartup();

    /**
     * The later stages are named by their delay after startup.
     */
    public abstract void afterStartupOneSecond();

    public abstract void afterStartupThreeSecond();

    public abstract void afterStartupFiveSecond();

    public abstract void afterStartupTenSecond();
}
