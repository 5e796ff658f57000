package com.yy.hiyo.mixmodule.base.whatsappsticker;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The answers of the WhatsApp sticker requests. */
public class WhatsAppStickerCode {
    /** WhatsApp holds the pack. */
    public static final int STATE_ADDED = 0;
    /** WhatsApp is there but does not hold the pack. */
    public static final int STATE_NOT_ADDED = 1;
    /** WhatsApp is not on the device. */
    public static final int STATE_WHATSAPP_NOT_INSTALLED = 2;

    /**
     * Lint checks this annotation only, and only in source. It covers the check states, not the
     * install answers.
     */
    @IntDef({STATE_ADDED, STATE_NOT_ADDED, STATE_WHATSAPP_NOT_INSTALLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckInstallStickerState {
    }

    /** Install answers: added, WhatsApp not on the device, the user went back. */
    public static final int INSTALL_ADDED = 1;
    /**
     * Install answers share numbers with the check states: 2 is "not installed" in both, but 1
     * means added here and not added there. Don't mix the two sets.
     */
    public static final int INSTALL_WHATSAPP_NOT_INSTALLED = 2;
    public static final int INSTALL_CANCELED = 7;
}
