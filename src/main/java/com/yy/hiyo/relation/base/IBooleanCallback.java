package com.yy.hiyo.relation.base;

/** Hears whether a relation request succeeded. */
public abstract class IBooleanCallback {
    /**
     * isSucc is true when the server accepted the request.
     */
    public abstract void onResult(boolean isSucc);
}
