package com.yy.im.ui.window;

/** The tabs of the friend list window, with the ids the tab bundle ("tab_type") names. */
public enum TabId {
    /**
     * The ids, not the ordinals, go in "tab_type"; keep each fixed.
     */
    FRIEND(0),
    FOLLOW(1),
    FANS(2),
    CHANNEL(3);

    private final int id;

    TabId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
