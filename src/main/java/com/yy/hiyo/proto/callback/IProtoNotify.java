package com.yy.hiyo.proto.callback;

/**
 * Listens to the pushes of one service.
 */
public interface IProtoNotify<T> {
    /**
     * The service whose pushes this listener gets through onNotify.
     */
    String serviceName();

    void onNotify(T notify);
}
