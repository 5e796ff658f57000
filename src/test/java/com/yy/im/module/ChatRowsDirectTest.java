/*
 * Builds stored chat messages in memory, binds each one with its own row binder into a one-item
 * adapter, and checks what the row's views show and where its taps go. The message() helper
 * appends every message to a shared list, and the registered event callback returns that list from
 * getMessageList, so each row is bound against the whole conversation and not only its own item.
 * The callback is set on the page before any binder is created or bound. Taps are recorded as
 * strings in a second list and compared in order at the end.
 */
package com.yy.im.module;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opensource.svgaplayer.SVGAImageView;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.hiyo.mvp.base.PageMvpContext;
import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.holder.BigFaceReceivedHolder;
import com.yy.im.module.room.holder.ChatBaseHolder;
import com.yy.im.module.room.holder.ChatTipHolder;
import com.yy.im.module.room.holder.GameCardLeftHolder;
import com.yy.im.module.room.holder.SendBigFaceHolder;
import com.yy.im.module.room.holder.TxtPicReceivedHolder;
import com.yy.im.module.room.holder.TxtPicSendHolder;
import com.yy.im.module.room.refactor.BaseImMsgCallback;
import com.yy.im.module.room.utils.ImMessageFactory;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat's rows, driven without the page: each kind of stored message bound in its row, the
 * rows asking the page's click handler (here a stand-in holding the list) where to show times,
 * and handing it their taps.
 */
public class ChatRowsDirectTest extends ImTestBase {
    /**
     * One hour before the run; every send time is an offset from it, so the gaps between messages,
     * not the clock, decide which rows the test expects to carry a time.
     */
    private static final long T0 = System.currentTimeMillis() - 3600_000L;
    /**
     * Filled in creation order by message() and by the direct add of the game card; the event
     * callback returns this same list object, so its order is the conversation order the rows see.
     */
    private final List<IIMdata> messages = new ArrayList<>();
    /**
     * Each tap the callback receives, as "profile <id>" or "menu <content>".
     */
    private final List<String> taps = new ArrayList<>();

    /**
     * Fills the bean from the sender's side: when from is me the message goes to PEER and is
     * marked sent by me, otherwise it goes to me; both cases share the me/PEER session id, and the
     * wrapped message is appended to messages before it is returned.
     */
    private ChatMessageData message(long from, int msgType, int contentType, String content, long sendTime) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(from);
        bean.setToUserId(from == me ? PEER : me);
        bean.setSendByMe(from == me);
        bean.setSessionId(Utils.getSessionId(me, PEER));
        bean.setMsgType(msgType);
        bean.setContentType(contentType);
        bean.setContent(content);
        bean.setSendTime(sendTime);
        ChatMessageData data = new ChatMessageData(bean);
        messages.add(data);
        return data;
    }

    /**
     * Returns null when the view is INVISIBLE or GONE, so assertNull on the result means the view
     * is not shown; only the view's own visibility is read, not its parents'.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Makes the row binder gives for data and binds it. */
    private <H extends RecyclerView.ViewHolder> H bind(ItemViewBinder<ChatMessageData, H> binder, ChatMessageData data) {
        // The adapter holds just this message at position 0, so its view type and binding come
        // from the one registered binder.
        MultiTypeAdapter adapter = new MultiTypeAdapter(List.of(data));
        adapter.register(ChatMessageData.class, binder);
        // A RecyclerView with a layout manager is the parent, so the row is inflated against a
        // real list.
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // createViewHolder returns a plain ViewHolder; the unchecked cast to the binder's holder
        // type holds because this binder is the only one registered.
        @SuppressWarnings("unchecked")
        H row = (H) adapter.createViewHolder(parent, adapter.getItemViewType(0));
        // Binding position 0 runs the binder's bind code on the new holder; this is where the row
        // reads the message and, through the page callback, the rest of the list.
        adapter.bindViewHolder(row, 0);
        return row;
    }

    @Test
    public void eachKindOfMessageShowsInItsRow() throws Exception {
        PageMvpContext page = new PageMvpContext(activity, "rows");
        // Registered before any row is bound, since the rows ask it for the message list and
        // report their taps to it.
        ChatBaseHolder.setEventCallback(page, new BaseImMsgCallback() {
            @Override
            public List<IIMdata> getMessageList() {
                return messages;
            }

            // The test expects the avatar click to arrive here, with the sender's uid as id.
            @Override
            public void onTimeUpdate(long id, int delta) {
                taps.add("profile " + id);
            }

            // Long presses reach this method with the message; only its content is recorded.
            @Override
            public void onMessageMenu(ChatMessageData data, View clickView) {
                taps.add("menu " + data.message.getContent());
            }
        });
        // An 8 by 8 PNG written to the cache directory; its path goes into the photo's reserve2 so
        // the sent picture has a file on this device to show.
        File picture = new File(activity.getCacheDir(), "sent.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Send times: hello at T0, hi 10 s later, the photo at 20 s (10 s after hi), the voice
        // clip at 200 s (180 s after the photo), then the rest at 10 s steps.
        ChatMessageData hello = message(PEER, 0, 1, "hello", T0);
        ChatMessageData hi = message(me, 0, 1, "hi", T0 + 10_000);
        ChatMessageData photo = message(me, 0, 2, "https://files.backend.test/1.png", T0 + 20_000);
        // content keeps the remote address while reserve2 holds the local file path.
        photo.message.setReserve2(picture.getPath());
        ChatMessageData voice = message(PEER, 41, 14, "https://files.backend.test/2.aac", T0 + 200_000);
        // reserve1 carries the clip length the row shows.
        voice.message.setReserve1("3");
        ChatMessageData wave = message(PEER, 43, 15, "wave", T0 + 210_000);
        ChatMessageData smile = message(me, 43, 15, "smile", T0 + 220_000);
        ChatMessageData recalled = message(PEER, 62, 1, "oops", T0 + 230_000);
        ChatMessageData card = ImMessageFactory.createGameCardMessage(new GameInfo("g1", "Ludo", "1"), "pk1",
                T0 + 240_000, "", null, PEER, 1, null, PEER);
        // Appended by hand because the factory does not go through message(); it is last in the
        // list, 240 s after T0.
        messages.add(card);

        // The photo uses the sent text holder and the voice clip the received text holder; the
        // other kinds each have their own.
        TxtPicReceivedHolder helloRow = bind(TxtPicReceivedHolder.createBinder(page), hello);
        TxtPicSendHolder hiRow = bind(TxtPicSendHolder.createBinder(page), hi);
        TxtPicSendHolder photoRow = bind(TxtPicSendHolder.createBinder(page), photo);
        TxtPicReceivedHolder voiceRow = bind(TxtPicReceivedHolder.createBinder(page), voice);
        BigFaceReceivedHolder waveRow = bind(BigFaceReceivedHolder.createBinder(page), wave);
        SendBigFaceHolder smileRow = bind(SendBigFaceHolder.createBinder(page), smile);
        ChatTipHolder recalledRow = bind(ChatTipHolder.createBinder(page), recalled);
        GameCardLeftHolder cardRow = bind(GameCardLeftHolder.Factory.createBinder(page), card);
        // Runs the work queued during binding before any view is read; the big-face animation
        // checks rely on it having run.
        settle();

        // The first message is under its time; a text and a picture seconds later are not.
        assertEquals("hello", text(helloRow.itemView, R.id.tv_txt_msg));
        assertNotNull(text(helloRow.itemView, R.id.tv_time));
        assertEquals("hi", text(hiRow.itemView, R.id.tv_txt_msg));
        // The photo is 10 s after hi, so the test expects its time view hidden, which text()
        // reports as null.
        assertNull(text(photoRow.itemView, R.id.tv_time));
        // My picture shows the file still on this device.
        assertEquals(View.VISIBLE, photoRow.itemView.findViewById(R.id.iv_pic).getVisibility());
        // The picture row shows the image view and hides the text view.
        assertNull(text(photoRow.itemView, R.id.tv_txt_msg));
        // A voice clip three minutes on: its length, under a time.
        assertEquals("3\"", text(voiceRow.itemView, R.id.tv_txt_msg));
        // Its length is reserve1 "3" with a double quote appended; at 180 s after the photo, the
        // test expects a time over it.
        assertNotNull(text(voiceRow.itemView, R.id.tv_time));
        // Big faces on both sides, their animations loaded.
        assertNotNull(((SVGAImageView) waveRow.itemView.findViewById(R.id.sv_c_msg)).getVideoItem());
        // The sent big face gets the same check as the received one: a loaded video item after
        // settle().
        assertNotNull(((SVGAImageView) smileRow.itemView.findViewById(R.id.sv_c_msg)).getVideoItem());
        // A message the peer recalled shows as the notice.
        assertEquals("The other side recalled a message", text(recalledRow.itemView, R.id.tv_txt_msg));
        // The game played together.
        assertEquals("Ludo", text(cardRow.itemView, R.id.tv_game_name));

        // Taps go to the page's click handler: an avatar to the profile, a long press to the menu.
        helloRow.itemView.findViewById(R.id.iv_user_avatar).performClick();
        // A long press on hi's content, after the avatar click on hello; the two taps must be
        // recorded in that order.
        hiRow.itemView.findViewById(R.id.content).performLongClick();
        // The avatar tap reports PEER, the sender of hello, and the long press reports hi's
        // content.
        assertEquals(List.of("profile " + PEER, "menu hi"), taps);
    }
}
