package com.yy.appbase.socialmdeia;

/** A social media entry a user shares (its type and link). */
public class SocialMediaInfo {
    /**
     * The kind of entry; url is its link as shared.
     */
    public int type;
    public String url;
}
