/*
 * Stand-in for the app's over-scroll widgets (com.yy.appbase.ui.widget.overscroll, which no
 * registry serves): the horizontal bounce on a list scrolled past its ends. This stand-in adds no
 * bounce; the list scrolls and stops at its ends as it would without it.
 */
package com.yy.appbase.ui.widget.overscroll;

public class HorizontalOverScrollBounceEffectDecorator implements IOverScrollDecor {
    public HorizontalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter viewAdapter) {
    }
}
