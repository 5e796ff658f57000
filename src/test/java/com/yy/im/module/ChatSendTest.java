/*
 * Sends picture, big-emoji and voice messages through the IM service's send service and checks
 * what the test backend receives: the uploaded files and the peer's inbox. Each test builds a
 * message row and a request, hands both to sendOldIMToDbMsg, and waits until the row's status is
 * no longer 2 and the peer's inbox has a message. The assertions then match the upload's key
 * against the URL in the sent JSON and in the row, showing that the URL returned by the upload is
 * the one sent and kept.
 */
package com.yy.im.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.im.ImDataFactory;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.hiyo.im.base.MsgContentCreator;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;
import okio.ByteString;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sending a picture (compressed, uploaded, then sent with its URL), a big emoji and a recorded
 * voice clip (uploaded, then sent with its URL) through the send service's adapters. Recording
 * itself needs a microphone, which Robolectric does not have: the clip is a file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSendTest extends ImTestBase {
    /**
     * The IM service built by the factory registered in setUp; every send goes through its send
     * service.
     */
    private ImService im;

    @Before
    public void registerAsTheLoaderDoes() {
        // Registers factories that build the CIM server and the IM service on demand; both must be
        // in place before the ImService lookup below.
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        im = service(ImService.class);
    }

    /**
     * A message row from me to PEER in our session; status and reserve fields are left to each
     * test or to the send.
     */
    private ImMessageDBBean row(int msgType, int contentType, String content) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(me);
        bean.setToUserId(PEER);
        bean.setSessionId(Utils.getSessionId(me, PEER));
        bean.setMsgType(msgType);
        bean.setContentType(contentType);
        bean.setContent(content);
        return bean;
    }

    /**
     * A user-type request from me to PEER with the given inner type and body.
     */
    private ImMsgReqParam param(MsgInnerType innerType, String msg) {
        return ImMsgReqParam.newBuilder().fromUid(me).toUid(PEER).msgType(MsgType.kMsgTypeUser.getValue())
                .innerType(innerType.getValue()).msg(msg).build();
    }

    /** Waits for the worker threads (compress, upload) and the main looper. */
    private void sendAndWait(ImMsgReqParam param, ImMessageDBBean bean) {
        // Starts the send; compression and upload run on worker threads, so nothing is visible
        // until settled.
        im.getSendService().sendOldIMToDbMsg(param, bean);
        // Keeps settling while the row's status is still 2 or the peer's inbox is empty; the
        // 100-round cap makes a send that never completes fail the assertions that follow instead
        // of looping forever.
        for (int i = 0; i < 100 && (bean.getStatus() == 2 || backend.messaging.inbox(PEER).isEmpty()); i++) {
            settle();
        }
    }

    @Test
    public void aPickedPictureIsCompressedUploadedAndSentWithItsUrl() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.png");
        // 2000 by 1000 filled red and written as PNG; native graphics mode makes this compress and
        // the later decode work on real pixel data.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Content is empty before sending; reserve2 carries the local file path.
        ImMessageDBBean bean = row(0, 2, "");
        bean.setReserve2(picked.getPath());

        // The request body is empty; the test expects the sent JSON to carry the uploaded
        // picture's URL.
        sendAndWait(param(MsgInnerType.kMsgInnerPic, ""), bean);

        Map<String, ByteString> files = backend.upload.files();
        // Exactly one file is uploaded, and its key is the URL.
        assertEquals(1, files.size());
        String url = files.keySet().iterator().next();
        byte[] uploaded = files.get(url).toByteArray();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded: width, height and MIME type without pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        // The upload is halved on each side, 2000x1000 to 1000x500, keeping the 2:1 ratio, and
        // re-encoded as JPEG though the picked file was PNG.
        assertEquals(1000, size.outWidth);
        assertEquals(500, size.outHeight);
        assertEquals("image/jpeg", size.outMimeType);

        List<MsgItem> inbox = backend.messaging.inbox(PEER);
        assertEquals(1, inbox.size());
        assertEquals(MsgInnerType.kMsgInnerPic.getValue(), (int) inbox.get(0).msg_innertype);
        // The URL inside the sent pic object matches the upload key.
        assertEquals(url, new JSONObject(inbox.get(0).msg).getJSONObject("pic").getString("url"));
        // After sending, content becomes the URL, reserve1 records the original size as
        // width:height, "2000:1000", and status is 0.
        assertEquals(url, bean.getContent());
        assertEquals("2000:1000", bean.getReserve1());
        assertEquals(0, bean.getStatus());
    }

    @Test
    public void aBigEmojiIsSentInTheFormTheBigEmojiParserReads() throws Exception {
        // The factory returns the request and the row together; 7 is the emoji id, expected back
        // as the string "7" in the bigemoji object.
        kotlin.Pair<ImMsgReqParam, ImMessageDBBean> emoji = ImDataFactory.INSTANCE.sendInteractiveEmojiMsg(7, "[wave]", PEER, null, null);
        ImMessageDBBean bean = emoji.getSecond();

        sendAndWait(emoji.getFirst(), bean);

        List<MsgItem> inbox = backend.messaging.inbox(PEER);
        assertEquals(1, inbox.size());
        assertEquals(MsgInnerType.kMsgInnerBigEmoji.getValue(), (int) inbox.get(0).msg_innertype);
        assertEquals("7", new JSONObject(inbox.get(0).msg).getJSONObject("bigemoji").getString("id"));
        assertEquals(0, bean.getStatus());
    }

    @Test
    public void aRecordedVoiceClipIsUploadedAndSentWithItsUrl() throws Exception {
        File clip = new File(activity.getCacheDir(), "record.aac");
        // Eight arbitrary bytes; the upload must match them byte for byte, so the clip is sent as
        // the file is, not re-encoded.
        byte[] sound = {1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(clip.toPath(), sound);
        // Content starts as the local clip path, and reserve1 holds the length "3".
        ImMessageDBBean bean = row(41, 14, clip.getPath());
        bean.setReserve1("3");
        String session = Utils.getSessionId(me, PEER);

        // The body is built from the local path, the length 3 and the session id.
        sendAndWait(param(MsgInnerType.kMsgInnerVoice,
                MsgContentCreator.Instance.initVoiceImMsgContent(clip.getPath(), 3, session)), bean);

        Map<String, ByteString> files = backend.upload.files();
        assertEquals(1, files.size());
        String url = files.keySet().iterator().next();
        assertArrayEquals(sound, files.get(url).toByteArray());
        List<MsgItem> inbox = backend.messaging.inbox(PEER);
        assertEquals(1, inbox.size());
        JSONObject voice = new JSONObject(inbox.get(0).msg).getJSONObject("voice");
        assertEquals(url, voice.getString("url"));
        // The sent duration matches the length given when building the body.
        assertEquals(3, voice.getLong("duration"));
        // The row keeps the clip on this device, to play it here.
        assertEquals(clip.getPath(), bean.getContent());
        // reserve2 takes the uploaded URL.
        assertEquals(url, bean.getReserve2());
        assertEquals(0, bean.getStatus());
        // The upload key is an http URL.
        assertTrue(url.startsWith("http://"));
    }
}
