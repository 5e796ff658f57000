package com.yy.hiyo.mixmodule.base.whatsappsticker;

import com.yy.framework.core.BaseMsgDef;

/** Message ids of the WhatsApp sticker part of the mixed module. */
public class StickerMsgDef extends BaseMsgDef {
    /** Asks whether WhatsApp holds a sticker pack; obj: a CheckStickerData. */
    public static final int CHECK_WHATSAPP_STICKER_INSTALLED = generateID();
    /** Asks for the folder of a sticker pack's pictures; obj: a GetStickerData. */
    public static final int GET_STICKER_RES = generateID();
    /** Adds a sticker pack to WhatsApp; obj: an InstallStickerData. */
    public static final int ADD_WHATSAPP_STICKER_HANDLER = generateID();
    /** Drops the answers still owed to the sticker requests. */
    public static final int CANCEL_WHATS_APP_OP = generateID();
}
