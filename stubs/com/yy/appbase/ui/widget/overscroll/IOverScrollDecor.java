/*
 * Stand-in for the app's over-scroll widgets (com.yy.appbase.ui.widget.overscroll, which no
 * registry serves): a decorator that an over-scrolled list would bounce with. This stand-in adds
 * no bounce; the list scrolls as it would without it.
 */
package com.yy.appbase.ui.widget.overscroll;

/** An over-scroll effect put on a view. */
public interface IOverScrollDecor {
}
