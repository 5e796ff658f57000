/*
 * Carries a toast's texts, picture, jump target and string extras, plus three shield lists that
 * callers append to and then query before showing. The add methods only append and ignore a null
 * argument, so shields build up across calls and duplicates are kept. The shield queries are plain
 * membership tests. The map and lists are final and created with the object, so they are never
 * null.
 */
package com.yy.appbase.notify;

import com.yy.appbase.service.home.PageType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a floating in-app toast shows and where a tap on it jumps; sent in a Bundle with
 * BaseMsgDef.MSG_SHOW_NOTIFY_TOAST. The shield lists name the windows (by id or name) and home
 * tabs on which it must not show.
 */
public class NotifyPushToastInfo implements Serializable {
    private int jumpType;
    private int pushType;
    private String jumpUri;
    private long targetUid;
    private String imgUrl;
    private String pushTittle;
    /**
     * Java serialization of this object works only when the CharSequence held is itself
     * serializable, as String is.
     */
    private CharSequence pushContent;
    private String buttonText;
    private String extraString1;
    private String extraString2;
    private int source;
    /**
     * setExt replaces the value already under a key.
     */
    private final HashMap<String, String> ext = new HashMap<>();
    private final ArrayList<Integer> shieldWindows = new ArrayList<>();
    private final ArrayList<String> shieldWindowNames = new ArrayList<>();
    private final ArrayList<PageType> shieldHomeTabs = new ArrayList<>();

    /**
     * Each id is boxed and appended; a null array adds nothing.
     */
    public void addShieldWindow(int[] windowIds) {
        if (windowIds != null) {
            for (int id : windowIds) {
                shieldWindows.add(id);
            }
        }
    }

    public void addShieldWindow(List<Integer> windowIds) {
        if (windowIds != null) {
            shieldWindows.addAll(windowIds);
        }
    }

    public void addShieldWindowName(List<String> windowNames) {
        if (windowNames != null) {
            shieldWindowNames.addAll(windowNames);
        }
    }

    public void addShieldHomeTab(List<PageType> tabs) {
        if (tabs != null) {
            shieldHomeTabs.addAll(tabs);
        }
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getJumpUri() {
        return jumpUri;
    }

    public void setJumpUri(String jumpUri) {
        this.jumpUri = jumpUri;
    }

    public long getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(long targetUid) {
        this.targetUid = targetUid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPushTittle(String pushTittle) {
        this.pushTittle = pushTittle;
    }

    public void setPushContent(CharSequence pushContent) {
        this.pushContent = pushContent;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setExtraString1(String extraString1) {
        this.extraString1 = extraString1;
    }

    public CharSequence getPushContent() {
        return pushContent;
    }

    public String getExtraString1() {
        return extraString1;
    }

    public String getExtraString2() {
        return extraString2;
    }

    public void setExtraString2(String extraString2) {
        this.extraString2 = extraString2;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setExt(String key, String value) {
        ext.put(key, value);
    }

    /** The extra value under key, or def. */
    public String getExt(String key, String def) {
        // A missing key and a key mapped to null both give def: after setExt("k", null),
        // getExt("k", "x") returns "x".
        String value = ext.get(key);
        return value == null ? def : value;
    }

    @Override
    public String toString() {
        // Only the types, texts and first extra appear; the uri, uid, image, second extra, source,
        // ext and shields are left out.
        return "NotifyPushToastInfo{pushType=" + pushType + ", jumpType=" + jumpType + ", title=" + pushTittle
                + ", content=" + pushContent + ", button=" + buttonText + ", extra=" + extraString1 + "}";
    }

    public String getPushTittle() {
        return pushTittle;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** Whether the toast must not show on windows of windowType. */
    public boolean shield(int windowType) {
        // windowType is boxed to an Integer, so contains compares it by value with the stored ids.
        return shieldWindows.contains(windowType);
    }

    /** Whether the toast must not show on the window named windowName. */
    public boolean shield(String windowName) {
        // A null name never matches, even if a null was added to the name list.
        return windowName != null && shieldWindowNames.contains(windowName);
    }

    /** Whether the toast must not show while the home page shows tab. */
    public boolean shieldHomeTab(PageType tab) {
        // A null tab never matches; other tabs are compared with equals.
        return tab != null && shieldHomeTabs.contains(tab);
    }
}
