package com.yy.appbase.service.home;

/** The home page's state: the tab it shows. */
public interface IMainPageState {
    /**
     * The tab shown; HomeService answers null when there is no state.
     */
    PageType getType();
}
