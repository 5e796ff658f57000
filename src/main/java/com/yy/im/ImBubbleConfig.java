package com.yy.im;

/** The animations the IM module's bubbles play. */
public class ImBubbleConfig {
    /** The bubble over a business card's game download button. */
    public static final String BUSINESS_DOWNLOAD_BUBBLE_URL = "asset:///svga/im_business_download_bubble.svga";
}
