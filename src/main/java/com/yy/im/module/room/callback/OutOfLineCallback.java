package com.yy.im.module.room.callback;

/**
 * The answer of an out-of-line (privacy) action: a notice that came, or whether a block or a
 * report went through.
 */
public interface OutOfLineCallback<T> {
    /**
     * T is the answer's type: the notice that came, or whether the action went through.
     */
    void onCallback(T data);
}
