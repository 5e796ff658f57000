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
        // Falls back to "en" when the default locale has no language.
        return lang == null || lang.isEmpty() ? "en" : lang;
    }

    private static android.content.Context sContext;

    /** Keeps the app's context for the helpers below. */
    public static void initialize(android.content.Context context) {
        if (context != null) {
            // Only the application context is kept, so an activity passed in is never held
            // statically.
            sContext = context.getApplicationContext();
        }
    }

    /** Puts text on the system clipboard. */
    public static void setClipboardTextToSystem(String text) {
        // Before initialize, falls back to the runtime's application context; with neither,
        // nothing is copied.
        android.content.Context context = sContext != null ? sContext : RuntimeContext.sApplicationContext;
        android.content.ClipboardManager clipboard = context == null ? null
                : (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null text is copied as an empty string; "text" is only the clip's label.
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /** The device's language as "en" or "en-US". */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // For language "pt" and country "BR" this gives "pt-BR"; with no country, just "pt".
        return country == null || country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /** The AI accounts' uids, as the server names them to the app. */
    public static final java.util.Set<Long> AI_UIDS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Whether uid is one of the AI accounts. */
    public static boolean isAI(long uid) {
        return AI_UIDS.contains(uid);
    }
}
