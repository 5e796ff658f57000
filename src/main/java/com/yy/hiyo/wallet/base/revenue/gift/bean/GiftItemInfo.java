package com.yy.hiyo.wallet.base.revenue.gift.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A gift of the gift list: its props id, name, icon and the icons of its grades (by level).
 */
public class GiftItemInfo {
    private int propsId;
    private String name;
    private String staticIcon;
    private Map<String, String> gradeIcons = new HashMap<>();

    /**
     * Every field is unset except the grade map, which starts empty.
     */
    public GiftItemInfo() {
    }

    public GiftItemInfo(int propsId, String name, String staticIcon) {
        this.propsId = propsId;
        this.name = name;
        this.staticIcon = staticIcon;
    }

    public int getPropsId() {
        return propsId;
    }

    public String getName() {
        return name;
    }

    public String getStaticIcon() {
        return staticIcon;
    }

    /** The icon of grade level; null when the gift has none for it. */
    public String getGradeIcon(String level) {
        return gradeIcons == null ? null : gradeIcons.get(level);
    }

    public void putGradeIcon(String level, String icon) {
        // Replaces any icon already kept for the same level.
        gradeIcons.put(level, icon);
    }
}
