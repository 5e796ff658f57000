package com.yy.appbase.data;

/**
 * One out-of-line (privacy) notice about a chat partner, as the "ofl" object of a sensitive-word
 * message carries it ({"seq", "uid"}), kept in the user's box and found there by seq.
 */
public class OutOfLineBean extends BaseDBBean {
    /** The seq of the message the notice is about. */
    public String seq;
    /** The partner the notice is about. */
    public long uid;
    /** The seq of the notice message itself. */
    public String outOfLineSeq;
    /** Whether the chat room was open when the notice came. */
    public boolean isShowInUi;
    public boolean isNeverShow;

    /**
     * Rows are keyed by the seq of the message the notice is about, so two notices about one
     * message map to the same key.
     */
    @Override
    public Object getIndex() {
        return seq;
    }

    @Override
    public String toString() {
        return "OutOfLineBean{seq=" + seq + ", uid=" + uid + ", outOfLineSeq=" + outOfLineSeq + "}";
    }
}
