package com.yy.appbase.constant;

/** Names of the app's windows, as the window stack knows them. */
public class WindowNameDef {
    /** The window the app starts on. */
    public static final String HOME = "HomePageNew";

    public static boolean isHomePage(String name) {
        // HOME comes first, so a null name gives false rather than an exception.
        return HOME.equals(name);
    }

    /** The home tab tab's window name, by which toasts' shields name it (HOME + "_" + the tab). */
    public static String getHomeTabName(com.yy.appbase.service.home.PageType type) {
        // For a type whose name() is X this gives "HomePageNew_X"; a null type gives HOME alone.
        return type == null ? HOME : HOME + "_" + type.name();
    }

    /** name as the home tab it stands for: the home page's name becomes its current tab's. */
    public static String getNewNameIfHomeTab(String name) {
        if (isHomePage(name)) {
            // With no home service registered, the null type makes the name fall back to plain
            // HOME.
            com.yy.appbase.service.home.IHomeService home =
                    com.yy.appbase.service.ServiceManagerProxy.getService(com.yy.appbase.service.home.IHomeService.class);
            return getHomeTabName(home == null ? null : home.getCurrentPageType());
        }
        // Any name other than the home page's comes back unchanged, null included.
        return name;
    }
}
