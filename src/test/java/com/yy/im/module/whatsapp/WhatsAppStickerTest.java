/*
 * Checks the WhatsApp sticker panel and the chat's sticker row. Setup registers
 * WhatsAppStickerController for its four sticker messages, the way the mix module is registered,
 * and picture() writes small PNG files that serve as stickers. The panel test lists the files in
 * the pack folder, sends a tapped one through the presenter's callback and shows the toast raised
 * when WhatsApp is missing; the row test binds an EmotionGuideHolder to a stored message and sends
 * a tapped sticker through the page's event callback. Both tests record what was sent in the sent
 * list.
 */
package com.yy.im.module.whatsapp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.hiyo.mixmodule.base.whatsappsticker.StickerMsgDef;
import com.yy.hiyo.mixmodule.whatsappsticker.WhatsAppStickerController;
import com.yy.hiyo.mvp.base.PageMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.holder.ChatBaseHolder;
import com.yy.im.module.room.holder.EmotionGuideHolder;
import com.yy.im.module.room.refactor.BaseImMsgCallback;
import com.yy.im.module.room.whatsapp.WhatsAppInfo;
import com.yy.im.module.room.whatsapp.WhatsAppStickerPresenter;
import com.yy.im.module.room.whatsapp.sticker.WhatsAppStickerPanel;
import com.yy.im.oas.OfficialTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The WhatsApp sticker panel over the pictures in place, and the sticker row. */
public class WhatsAppStickerTest extends OfficialTestBase {
    /**
     * Each test adds what its callback receives: title and download URL from the panel, or the pid
     * from the row.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void registerTheMixModule() {
        // The controller answers the resource, installed-check, add and cancel messages, so the
        // panel's requests have a handler.
        service(IControllerRegistryService.class).registerController(
                new int[]{StickerMsgDef.GET_STICKER_RES, StickerMsgDef.CHECK_WHATSAPP_STICKER_INSTALLED,
                        StickerMsgDef.ADD_WHATSAPP_STICKER_HANDLER, StickerMsgDef.CANCEL_WHATS_APP_OP},
                null, WhatsAppStickerController.class, WhatsAppStickerController::new);
    }

    private File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap is written as PNG whatever the file's extension, which is
            // enough for the list and image loading.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void thePanelListsThePicturesInPlaceAndSendsTheOneTapped() throws Exception {
        // packDir gives the folder the controller reads for the pack, so pictures written there
        // are the stickers in place.
        File dir = WhatsAppStickerController.packDir(activity, "im_stickers");
        picture(dir, "day5.webp");
        picture(dir, "2invite04.webp");
        WhatsAppStickerPresenter presenter = new WhatsAppStickerPresenter(info -> sent.add(info.title + " " + info.downloadUrl));
        WhatsAppStickerPanel panel = presenter.getStickerPanel(activity);
        panel.onShow();
        settle();
        // Measuring and laying the panel out at 720 by 600 creates its rows, which texts() and
        // find() need.
        panel.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 720, 600);

        // Without WhatsApp on the device the entrance that adds the pack comes first.
        assertEquals(List.of("Add to WhatsApp", "day5.webp", "2invite04.webp"), texts(panel));
        tapRow(find(panel, "2invite04.webp"));
        // The sent URL is built from the file name under the pack's static address, not from the
        // local path.
        assertEquals(List.of("2invite04.webp https://static.example/stickers/d29001854c8217160b096af692c020db/2invite04.webp"), sent);
        tapRow(find(panel, "Add to WhatsApp"));
        // The installed check is answered asynchronously, so up to 50 rounds of settle() wait for
        // the toast.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            settle();
        }
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStickerRowLoadsItsStickersAndSendsTheOneTapped() throws Exception {
        File day5 = picture(activity.getCacheDir(), "day5.png");
        PageMvpContext page = new PageMvpContext(activity, "chat");
        ChatBaseHolder.setEventCallback(page, new BaseImMsgCallback() {
            @Override
            public void onGameRoomInfo(String gid, String pid, String roomId, long msgId, String gameCode, String pic,
                                       int w, int h, int type, String extra, int expression) {
                sent.add(pid);
            }
        });
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setToUserId(PEER);
        // The content is a JSON list whose download_url is the local file's path, so the row can
        // load it without a network.
        bean.setContent("[{\"download_url\":\"" + day5.getPath() + "\"}]");
        MultiTypeAdapter adapter = new MultiTypeAdapter(List.of(new ChatMessageData(bean)));
        adapter.register(ChatMessageData.class, EmotionGuideHolder.Factory.createBinder(page));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The holder is created and bound by hand through the adapter, with a plain RecyclerView
        // as the parent.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        settle();

        ImageView first = row.itemView.findViewById(R.id.sticker1);
        // A drawable on the first image shows the sticker loaded after settle().
        assertNotNull(first.getDrawable());
        first.performClick();
        // The tap reports the sticker's path as pid through the callback set for the page.
        assertEquals(List.of(day5.getPath()), sent);
    }
}
