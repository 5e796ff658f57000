package com.yy.appbase.ablum_select.mulitablumselect.internal.entity;

/** A picture or video picked from the album. */
public class BasicMediaInfo {
}
