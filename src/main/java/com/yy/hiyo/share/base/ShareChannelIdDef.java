package com.yy.hiyo.share.base;

/** The share channels' ids. */
public class ShareChannelIdDef {
    /**
     * No id from 6 to 10 is defined here; COPY_LINK sits at 11.
     */
    public static final int WHATSAPP = 1;
    public static final int FACEBOOK = 2;
    public static final int MESSENGER = 3;
    public static final int LINE = 4;
    public static final int INSTAGRAM = 5;
    /** Copying the link. */
    public static final int COPY_LINK = 11;

    /** The channel's name in reports; empty for an unknown one. */
    public static String getReportChannel(int id) {
        switch (id) {
            case WHATSAPP:
                return "whatsapp";
            case FACEBOOK:
                return "facebook";
            case MESSENGER:
                return "messenger";
            case LINE:
                return "line";
            case INSTAGRAM:
                return "instagram";
            // COPY_LINK (11) lands here too, so copying the link reports an empty channel name.
            default:
                return "";
        }
    }
}
