package com.yy.im.model;

/** A section's title among search results: a row holding just its text. */
public class SectionTitle extends SearchFriend {
    public SectionTitle(String title) {
        setName(title);
    }
}
