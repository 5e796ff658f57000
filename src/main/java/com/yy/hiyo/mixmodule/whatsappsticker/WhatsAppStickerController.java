package com.yy.hiyo.mixmodule.whatsappsticker;

import android.content.pm.PackageManager;
import android.os.Message;

import com.yy.appbase.core.DefaultController;
import com.yy.base.logger.MLog;
import com.yy.framework.core.Environment;
import com.yy.hiyo.mixmodule.base.whatsappsticker.StickerMsgDef;
import com.yy.hiyo.mixmodule.base.whatsappsticker.WhatsAppStickerCode;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.CheckStickerData;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.GetStickerData;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.InstallStickerData;

import java.io.File;

/**
 * The WhatsApp sticker part of the mixed module, plainly: a pack's pictures are the files in
 * whatsapp_sticker/<pack id> under the app's files folder (put there ahead, nothing is
 * downloaded), and WhatsApp is asked about only as far as the device has it.
 */
public class WhatsAppStickerController extends DefaultController {
    private static final String TAG = "WhatsAppStickerController";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    /**
     * packDir and whatever puts pictures on the device must agree on this folder name under
     * getFilesDir().
     */
    public static final String STICKER_DIR = "whatsapp_sticker";

    public WhatsAppStickerController(Environment environment) {
        super(environment);
    }

    /** The folder of the pack's pictures. */
    public static File packDir(android.content.Context context, String identifier) {
        // Example: identifier "p1" gives <filesDir>/whatsapp_sticker/p1.
        return new File(new File(context.getFilesDir(), STICKER_DIR), identifier);
    }

    /**
     * Nothing is added to WhatsApp here. An install request hears INSTALL_CANCELED when WhatsApp
     * is present and INSTALL_WHATSAPP_NOT_INSTALLED otherwise. CANCEL_WHATS_APP_OP, and any
     * request whose obj has the wrong type, is ignored, and no callback hears anything.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == StickerMsgDef.GET_STICKER_RES && msg.obj instanceof GetStickerData) {
            GetStickerData data = (GetStickerData) msg.obj;
            File dir = packDir(mContext, data.stickerPack.identifier);
            // Only the folder's existence counts. An empty folder is still reported as found.
            if (dir.isDirectory()) {
                data.callback.onCompleted(dir.getAbsolutePath());
            } else {
                MLog.info(TAG, "no pictures of %s", data.stickerPack.identifier);
                data.callback.onFailed();
            }
        } else if (msg.what == StickerMsgDef.CHECK_WHATSAPP_STICKER_INSTALLED && msg.obj instanceof CheckStickerData) {
            // Whether WhatsApp holds a pack is its own to say; without WhatsApp it holds none.
            ((CheckStickerData) msg.obj).callback.checkWhatsAppStickerState(hasWhatsApp()
                    ? WhatsAppStickerCode.STATE_NOT_ADDED : WhatsAppStickerCode.STATE_WHATSAPP_NOT_INSTALLED);
        } else if (msg.what == StickerMsgDef.ADD_WHATSAPP_STICKER_HANDLER && msg.obj instanceof InstallStickerData) {
            ((InstallStickerData) msg.obj).callback.onResult(hasWhatsApp()
                    ? WhatsAppStickerCode.INSTALL_CANCELED : WhatsAppStickerCode.INSTALL_WHATSAPP_NOT_INSTALLED);
        }
    }

    private boolean hasWhatsApp() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. On Android
            // 11 and later, WhatsApp also counts as absent unless the manifest declares it under
            // queries.
            mContext.getPackageManager().getPackageInfo(WHATSAPP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
