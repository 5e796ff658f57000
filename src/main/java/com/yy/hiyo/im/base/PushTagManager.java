package com.yy.hiyo.im.base;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tags the user's pushes are addressed by, kept as key/value pairs in one list:
 * [key0, value0, key1, value1, ...], e.g. ["country", "country_ID", "lang", "lang_en"].
 */
public class PushTagManager {
    private static final List<String> sTags = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean sInited;

    public static boolean isInited() {
        return sInited;
    }

    /** Builds the tags from the account's country (the device's when unknown) and language. */
    public static synchronized void initTag() {
        String country = AccountUtil.realCountry();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        List<String> tags = new ArrayList<>();
        // With no country at all the country pair is left out, and the list starts with "lang".
        if (country != null && !country.isEmpty()) {
            tags.add("country");
            // Locale.US keeps the upper-casing independent of the device language.
            tags.add("country_" + country.toUpperCase(Locale.US));
        }
        tags.add("lang");
        tags.add("lang_" + SystemUtils.getLang());
        // Cleared and refilled under the list's own lock, so a reader holding that lock sees
        // either the old tags or the new ones, never half.
        synchronized (sTags) {
            sTags.clear();
            sTags.addAll(tags);
        }
        // Set after the list is filled, so isInited() returning true means the tags are there.
        sInited = true;
    }

    /** The live list; lock it while iterating. Empty until initTag. */
    public static List<String> getTagList() {
        return sTags;
    }
}
