package com.yy.appbase.constant;

/** Names of the app's windows, as the window stack knows them. */
public class WindowNameDef {
    /** The window the app starts on. */
    public static final String HOME = "Home";

    public static boolean isHomePage(String name) {
        return HOME.equals(name);
    }
}
