package com.yy.hiyo.proto.callback;

import androidx.annotation.NonNull;

/**
 * Listens to the CIM pushes of one type.
 */
public interface ICIMProtoNotify<T> {
    /**
     * The push type this listener takes; each push of that type reaches onNotify, never null.
     */
    int uri();

    void onNotify(@NonNull T notify);
}
