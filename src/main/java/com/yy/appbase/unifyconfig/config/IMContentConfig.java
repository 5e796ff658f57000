package com.yy.appbase.unifyconfig.config;

import java.util.List;

/**
 * The texts sent along with a game invite in the chat (BssCode.IM_INVITE_CONFIG): for each
 * language, the texts to pick from.
 */
public class IMContentConfig extends AConfigData {
    /**
     * Null until set. Readers must check it, and then langList and each source, before use.
     */
    private ImContentList imContentList;

    public ImContentList getImContentList() {
        return imContentList;
    }

    public void setImContentList(ImContentList imContentList) {
        this.imContentList = imContentList;
    }

    /** The texts of every language. */
    public static class ImContentList {
        /**
         * One entry per language. Nothing here stops two entries from naming the same lang.
         */
        private List<ContentResource> langList;

        public List<ContentResource> getLangList() {
            return langList;
        }

        public void setLangList(List<ContentResource> langList) {
            this.langList = langList;
        }
    }

    /** The texts (source) of one language (lang, as SystemUtils.getLang() names it). */
    public static class ContentResource {
        private String lang;
        /**
         * The texts to pick one from. It may be null or empty.
         */
        private List<String> source;

        public String getLang() {
            return lang;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public List<String> getSource() {
            return source;
        }

        public void setSource(List<String> source) {
            this.source = source;
        }
    }
}
