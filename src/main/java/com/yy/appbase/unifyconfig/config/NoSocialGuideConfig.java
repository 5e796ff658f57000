/*
 * Holds greeting templates for four meeting places and the sticker JSON as one string; each getter
 * passes its list through fill, which returns a new list with both nicks put in and leaves the
 * stored templates unchanged.
 */
package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.data.UserInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat's guide for users new to each other (BssCode.NOSOCIAL_GUIDE_CONFIG): greeting
 * templates by where the users met, and the stickers offered (JSON, as Sticker lists).
 * A template's "{self}" and "{other}" stand for the two users' nicks.
 */
public class NoSocialGuideConfig {
    /**
     * JSON may set these lists to null; fill treats null like empty.
     */
    public List<String> gameTemplates = new ArrayList<>();
    public List<String> channelTemplates = new ArrayList<>();
    public List<String> bbsTemplates = new ArrayList<>();
    public List<String> normalTemplates = new ArrayList<>();
    /**
     * Kept as the raw string; nothing here parses it.
     */
    private String emotionTemplates;

    public String getEmotionTemplates() {
        return emotionTemplates;
    }

    public void setEmotionTemplates(String emotionTemplates) {
        this.emotionTemplates = emotionTemplates;
    }

    public List<String> getHiTemplatesFromGame(UserInfoBean self, UserInfoBean other) {
        return fill(gameTemplates, self, other);
    }

    public List<String> getHiTemplatesFromChannel(UserInfoBean self, UserInfoBean other) {
        return fill(channelTemplates, self, other);
    }

    public List<String> getHiTemplatesFromBBS(UserInfoBean self, UserInfoBean other) {
        return fill(bbsTemplates, self, other);
    }

    public List<String> getHiTemplatesFromNormal(UserInfoBean self, UserInfoBean other) {
        return fill(normalTemplates, self, other);
    }

    private static List<String> fill(List<String> templates, UserInfoBean self, UserInfoBean other) {
        if (templates == null || templates.isEmpty()) {
            return Collections.emptyList();
        }
        // A missing user or nick becomes an empty string, so its placeholder vanishes: "{other},
        // {self} here" with self nick "Mo" and no other gives ", Mo here".
        String selfNick = self == null || self.getNick() == null ? "" : self.getNick();
        String otherNick = other == null || other.getNick() == null ? "" : other.getNick();
        List<String> filled = new ArrayList<>(templates.size());
        for (String template : templates) {
            // replace swaps every occurrence, so a template may repeat a placeholder.
            filled.add(template.replace("{self}", selfNick).replace("{other}", otherNick));
        }
        return filled;
    }
}
