package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

import java.util.Locale;

public class SystemUtils {
    /** The environment settings are offered only in debuggable builds. */
    public static boolean isShowEnvSetting() {
        return RuntimeContext.sIsDebuggable;
    }

    /** The device's language code, such as "en" or "id". */
    public static String getLang() {
        String lang = Locale.getDefault().getLanguage();
        return lang == null || lang.isEmpty() ? "en" : lang;
    }
}
