package com.yy.appbase.kvomodule;

import com.yy.base.event.kvo.KvoSource;

/**
 * A KVO module that keeps its state in a KvoSource, which KvoModuleManager.getModuleData gives.
 */
public interface IKvoModule {
    /**
     * Modules that don't implement this give null from KvoModuleManager.getModuleData.
     */
    KvoSource getModuleData();
}
