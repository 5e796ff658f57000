package com.yy.appbase.span;

/**
 * The space (px) left around an image put into text.
 */
public class MarginInfo {
    /**
     * Left and right only; no space above or below.
     */
    final int left;
    final int right;

    private MarginInfo(int left, int right) {
        this.left = left;
        this.right = right;
    }

    /** No space. */
    public static MarginInfo of() {
        return new MarginInfo(0, 0);
    }
}
