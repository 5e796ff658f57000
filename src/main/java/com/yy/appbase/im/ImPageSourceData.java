package com.yy.appbase.im;

/**
 * Which chat page to open and from where: the peer's uid and the page source (2: play with
 * friends, 4: the chat list, 8: a push toast...).
 */
public class ImPageSourceData {
    private final long uid;
    private final int source;

    /**
     * Both values are fixed once built; another page or source takes a new instance.
     */
    public ImPageSourceData(long uid, int source) {
        this.uid = uid;
        this.source = source;
    }

    public long getUid() {
        return uid;
    }

    public int getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "ImPageSourceData{uid=" + uid + ", source=" + source + "}";
    }
}
