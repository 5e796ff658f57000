package com.yy.im.module.room.presenter;

/**
 * Told when the session page is put on screen and taken off it, so that the page's view models
 * start and stop their work with it.
 */
public interface ImSessionPresenter {
    /**
     * Counterpart of onPageDetach; the view models start their work here.
     */
    void onPageAttach();

    void onPageDetach();
}
