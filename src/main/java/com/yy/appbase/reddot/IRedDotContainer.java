package com.yy.appbase.reddot;

/** A group of red dots, visible while any of them is. */
public interface IRedDotContainer {
    /**
     * The container takes the dot's single listener slot.
     */
    void addRedDot(IRedDot redDot);

    void addListener(IRedDotChangedListener listener);
}
