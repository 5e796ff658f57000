package com.yy.appbase.service;

import com.yy.appbase.core.DefaultController;
import com.yy.framework.core.Environment;

public interface IControllerRegistryService {
    /**
     * The controller is built on the first of its messages or notifications, and then gets every
     * later one of them. A notification id carrying {@link #FLAG_NO_CREATE} reaches the controller
     * only once something else has built it.
     */
    <T extends DefaultController> void registerController(int[] messages, int[] notifications, Class<T> cls,
                                                          IControllerCreator<T> creator);

    /**
     * Bit 30 marks an id; plain ids must stay below it. 0x40000003 registers the controller under
     * 3 without building it.
     */
    int FLAG_NO_CREATE = 0x40000000;

    interface IControllerCreator<T extends DefaultController> {
        T createController(Environment env);
    }
}
