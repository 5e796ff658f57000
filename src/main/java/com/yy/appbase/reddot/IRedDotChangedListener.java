package com.yy.appbase.reddot;

/** Told when a red dot (or a container of dots) turns visible or hidden. */
public interface IRedDotChangedListener {
    /**
     * visible is the new state; the shown implementations call this only on a real change.
     */
    void onChanged(boolean visible);
}
