package com.yy.im.chatim;

import android.graphics.Bitmap;
import android.widget.EditText;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.mixmodule.whatsappsticker.WhatsAppStickerController;
import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.im.R;
import com.yy.im.chatim.ui.ChatWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat page's input: pictures, big emoji, stickers and voice clips (issue 18). */
public class ChatInputTest extends ChatPageTestBase {

    /** Settles until the peer's inbox holds count messages (uploads run on the backend's thread). */
    private List<MsgItem> inbox(int count) {
        for (int i = 0; i < 50 && backend.messaging.inbox(PEER).size() < count; i++) {
            settle();
        }
        settle();
        return new ArrayList<>(backend.messaging.inbox(PEER));
    }

    /** A picture from the album is compressed, uploaded and sent with its URL; the row shows as sent. */
    @Test
    public void aPictureFromTheMoreButtonIsUploadedAndSentWithItsUrl() throws Exception {
        ChatWindow window = openChat();
        window.findViewById(R.id.iv_im_more).performClick();
        MsgItem sent = inbox(1).get(0);
        assertEquals(MsgInnerType.kMsgInnerPic.getValue(), (int) sent.msg_innertype);
        String url = new JSONObject(sent.msg).getJSONObject("pic").getString("url");
        assertTrue(backend.upload.files().containsKey(url));
        ImMessageDBBean row = shownMessages(window).get(0);
        assertEquals(url, row.getContent());
        assertEquals(0, row.getStatus());
    }

    /** A remote picture keeps its URL (nothing is uploaded), and the peer reads what was sent as a picture of its size. */
    @Test
    public void aRemotePictureIsSentAsItIsAndReadAsAPicture() {
        ChatWindow window = openChat();
        ((EditText) window.findViewById(R.id.et_im_input)).setText("[image]http://pics/p.png?width=40&height=30[/image]");
        window.findViewById(R.id.tv_im_send).performClick();
        MsgItem sent = inbox(1).get(0);
        assertTrue(backend.upload.files().isEmpty());
        assertEquals("http://pics/p.png?width=40&height=30", shownMessages(window).get(0).getContent());

        backend.messaging.deliver(PEER, me, MsgType.kMsgTypeUser.getValue(), sent.msg_innertype,
                Utils.getSessionId(PEER, me), sent.msg, "", "", "");
        settle();
        ImMessageDBBean received = shownMessages(window).get(1);
        assertEquals(2, received.getContentType());
        assertEquals("http://pics/p.png?width=40&height=30", received.getContent());
        assertEquals("40,30", received.getReserve1());
    }

    /** The emoji panel's pages: a big emoji goes with its id, a sticker as the picture at its address. */
    @Test
    public void theEmojiPanelSendsABigEmojiAndASticker() throws Exception {
        File dir = WhatsAppStickerController.packDir(activity, "im_stickers");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "day5.webp"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChatWindow window = openChat();
        window.findViewById(R.id.iv_im_emotion).performClick();
        settle();
        find(window, "[Laugh]").performClick();
        JSONObject emoji = new JSONObject(inbox(1).get(0).msg).getJSONObject("bigemoji");
        assertEquals("2", emoji.getString("id"));

        find(window, "Stickers").performClick();
        settle();
        layout();
        tapRow(find(window, "day5.webp"));
        JSONObject sticker = new JSONObject(new JSONObject(inbox(2).get(1).msg).getString("pic"));
        assertEquals("https://static.example/stickers/82eda7ca1ca974a931c13c84add3f938/day5.webp", sticker.getString("url"));
    }

    /** Holding the record view makes a clip of the held length, uploaded and sent as a voice message. */
    @Test
    public void holdingTheRecordViewSendsAVoiceClip() throws Exception {
        ChatWindow window = openChat();
        find(window, "Hold to talk").performLongClick();
        advance(3000);
        find(window, "Release to send").performClick();
        JSONObject voice = new JSONObject(inbox(1).get(0).msg).getJSONObject("voice");
        assertEquals(3, voice.getLong("duration"));
        assertTrue(backend.upload.files().containsKey(voice.getString("url")));
        assertTrue(texts(window).contains("3\""));
        assertEquals(0, shownMessages(window).get(0).getStatus());
    }

    /** A blocked peer gets neither a picture nor a big emoji: the toast says why. */
    @Test
    public void aBlockedPeerGetsNoPictureNorEmoji() {
        service(IBlacklistService.class).getBlacklist().add(PEER);
        ChatWindow window = openChat();
        window.findViewById(R.id.iv_im_more).performClick();
        settle();
        assertEquals(activity.getString(R.string.im_add_black_tips), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        window.findViewById(R.id.iv_im_emotion).performClick();
        settle();
        find(window, "[Hi]").performClick();
        settle();
        assertEquals(activity.getString(R.string.im_add_black_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(inbox(0).isEmpty());
    }
}
