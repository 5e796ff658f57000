package com.yy.im.chatim;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.envsetting.uriprovider.UriProvider;
import com.yy.base.imageloader.ImageLoader;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.mixmodule.whatsappsticker.WhatsAppStickerController;
import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.im.R;
import com.yy.im.chatim.ui.ChatWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.UploadServer;
import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat page's input: pictures, big emoji, stickers and voice clips. */
public class ChatInputTest extends ChatPageTestBase {

    /** Settles until the peer's inbox holds count messages (uploads run on the backend's thread). */
    private List<MsgItem> inbox(int count) {
        // Stops early once count messages are there, after at most 50 rounds. With count 0 it
        // settles only once. A copy is returned, so later deliveries don't change it.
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
        // One click sends the picture in this environment; no album choice is made here.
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

        // The sent message is delivered back as if the peer had sent it, under the same session
        // id, so the page treats it as received.
        backend.messaging.deliver(PEER, me, MsgType.kMsgTypeUser.getValue(), sent.msg_innertype,
                Utils.getSessionId(PEER, me), sent.msg, "", "", "");
        settle();
        ImMessageDBBean received = shownMessages(window).get(1);
        assertEquals(2, received.getContentType());
        assertEquals("http://pics/p.png?width=40&height=30", received.getContent());
        assertEquals("40,30", received.getReserve1());
    }

    /**
     * The emoji panel's pages: a big emoji goes with its id, a sticker as the picture at its address
     * on the app's static file server, which the sent and the received row show.
     */
    @Test
    public void theEmojiPanelSendsABigEmojiAndASticker() throws Exception {
        // The sticker address is built on the static host, so that host must point at the upload
        // server for the rows to load it.
        UriProvider.setStaticHost(UploadServer.urlPrefix());
        File dir = WhatsAppStickerController.packDir(activity, "im_stickers");
        dir.mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // PNG bytes are stored under a .webp name; only the file name is matched, and the 8-pixel
        // width is what stickersShown counts.
        Files.write(new File(dir, "day5.webp").toPath(), png.toByteArray());
        // This must be exactly the address the app builds for this sticker, or the sent URL won't
        // match.
        String url = UploadServer.urlPrefix() + "stickers/82eda7ca1ca974a931c13c84add3f938/day5.webp";
        // Served at that address, so both the sent and the received row can load the sticker.
        backend.upload.keep(url, ByteString.of(png.toByteArray()));
        ChatWindow window = openChat();
        window.findViewById(R.id.iv_im_emotion).performClick();
        settle();
        find(window, "[Laugh]").performClick();
        JSONObject emoji = new JSONObject(inbox(1).get(0).msg).getJSONObject("bigemoji");
        // "[Laugh]" goes as the big emoji with id "2".
        assertEquals("2", emoji.getString("id"));

        find(window, "Stickers").performClick();
        settle();
        // Laid out so that the sticker page has rows to tap.
        layout();
        tapRow(find(window, "day5.webp"));
        String sent = inbox(2).get(1).msg;
        assertEquals(url, new JSONObject(new JSONObject(sent).getString("pic")).getString("url"));
        receive(PEER, MsgInnerType.kMsgInnerPic, sent);
        // Waits for both rows, the sent one and the received one, to show the 8-pixel picture.
        for (int i = 0; i < 50 && stickersShown(window.findViewById(R.id.rv_chat)) < 2; i++) {
            settle();
            layout();
        }
        assertEquals(2, stickersShown(window.findViewById(R.id.rv_chat)));
    }

    /** The picture views of the chat's rows that show an 8-pixel picture (the sticker's). */
    private int stickersShown(View view) {
        // Only a BitmapDrawable 8 pixels wide counts, so avatars and other pictures of other sizes
        // are not counted.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == 8 ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += stickersShown(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** A reused picture view drops what an earlier load left in it; a string that names no file loads nothing. */
    @Test
    public void aReusedPictureViewShowsNoOtherRowsPicture() throws Exception {
        File file = new File(activity.getCacheDir(), "album.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        // A real file is loaded first, so the view holds a drawable that the next load must drop.
        ImageLoader.loadImage(view, file.getPath());
        for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
            settle();
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // A string that names no file must clear the view rather than keep the album picture.
        ImageLoader.loadImage(view, "null?x-oss-process=image/resize,w_75");
        settle();
        assertNull(view.getDrawable());
        // With a placeholder resource given, the placeholder shows in place of nothing.
        ImageLoader.loadImage(view, "null?x-oss-process=image/resize,w_75", 0, R.drawable.im_user_avatar_place_holder);
        settle();
        assertNotNull(view.getDrawable());
    }

    /** Holding the record view makes a clip of the held length, uploaded and sent as a voice message. */
    @Test
    public void holdingTheRecordViewSendsAVoiceClip() throws Exception {
        ChatWindow window = openChat();
        layout();
        // The record view sits below the list, not over its newest rows.
        int[] list = new int[2];
        int[] record = new int[2];
        window.findViewById(R.id.rv_chat).getLocationInWindow(list);
        window.findViewById(R.id.recordLayer).getLocationInWindow(record);
        assertTrue(window.findViewById(R.id.recordLayer).getHeight() > 0);
        // The bottom of the list must not reach below the top of the record view, or the newest
        // rows would be hidden.
        assertTrue(list[1] + window.findViewById(R.id.rv_chat).getHeight() <= record[1]);
        find(window, "Hold to talk").performLongClick();
        // Held for 3000 ms, which gives the duration 3 and the label 3".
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
        // Blocked before the chat opens.
        service(IBlacklistService.class).getBlacklist().add(PEER);
        ChatWindow window = openChat();
        window.findViewById(R.id.iv_im_more).performClick();
        settle();
        assertEquals(activity.getString(R.string.im_add_black_tips), ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion checks a new toast, not the one left by the picture.
        ShadowToast.reset();
        window.findViewById(R.id.iv_im_emotion).performClick();
        settle();
        find(window, "[Hi]").performClick();
        settle();
        assertEquals(activity.getString(R.string.im_add_black_tips), ShadowToast.getTextOfLatestToast());
        // inbox(0) settles only once before reading the inbox.
        assertTrue(inbox(0).isEmpty());
    }
}
