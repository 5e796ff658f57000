/*
 * Stores the same kinds of messages for the me/PEER chat in the current user's database, opens the
 * chat page, and binds every row through the page's own adapter. Each holder's class comes from
 * the adapter's view type for its position, so the checks cover the page's choice of row for each
 * message as well as what the row shows. Rows are created and bound by hand for all positions and
 * read only after settle() has run.
 */
package com.yy.im.module;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opensource.svgaplayer.SVGAImageView;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.IDBService;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.im.R;
import com.yy.im.chatim.ChatPageTestBase;
import com.yy.im.chatim.ui.ChatWindow;
import com.yy.im.module.room.holder.BigFaceReceivedHolder;
import com.yy.im.module.room.holder.ChatTipHolder;
import com.yy.im.module.room.holder.GameCardLeftHolder;
import com.yy.im.module.room.holder.SendBigFaceHolder;
import com.yy.im.module.room.holder.TxtPicReceivedHolder;
import com.yy.im.module.room.holder.TxtPicSendHolder;
import com.yy.im.module.room.utils.ImMessageFactory;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat's rows: each kind of stored message the page shows is bound, through the page's
 * binder, to its row.
 */
public class ChatRowsTest extends ChatPageTestBase {
    /**
     * One hour before the run; messages are stored at offsets from it so the gaps between them are
     * fixed whatever the clock.
     */
    private static final long T0 = System.currentTimeMillis() - 3600_000L;

    /**
     * storeText writes a text message and its type fields are then overwritten; the bean is
     * returned so the caller can set its reserve fields.
     */
    private ImMessageDBBean store(long from, int msgType, int contentType, String content, long sendTime) {
        ImMessageDBBean bean = storeText(from, content, sendTime);
        bean.setMsgType(msgType);
        bean.setContentType(contentType);
        return bean;
    }

    /**
     * Null for any view that is not VISIBLE, so a hidden time or text view compares equal to null.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** A small picture file on this device. */
    private File picture(String name) throws Exception {
        // An 8 by 8 PNG in the cache directory, a real file for the sent picture row to show.
        File picture = new File(activity.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void eachKindOfMessageShowsInItsRow() throws Exception {
        File picture = picture("sent.png");
        store(PEER, 0, 1, "hello", T0);
        store(me, 0, 1, "hi", T0 + 10_000);
        // content holds the remote address, reserve2 the path of the picture file on this device.
        store(me, 0, 2, "https://files.backend.test/1.png", T0 + 20_000).setReserve2(picture.getPath());
        // reserve1 "3" is the clip length the voice row shows.
        store(PEER, 41, 14, "https://files.backend.test/2.aac", T0 + 200_000).setReserve1("3");
        store(PEER, 43, 15, "wave", T0 + 210_000);
        store(me, 43, 15, "smile", T0 + 220_000);
        store(PEER, 62, 1, "oops", T0 + 230_000);
        // The factory's result wraps the bean; only the bean is kept and written straight into the
        // current user's message box, last by send time at 240 s.
        ImMessageDBBean card = ImMessageFactory.createGameCardMessage(new GameInfo("g1", "Ludo", "1"), "pk1",
                T0 + 240_000, "", null, PEER, 1, null, PEER).message;
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).addItem(card);

        // Opened only after every message is stored, so the page loads all of them from the
        // database.
        ChatWindow window = openChat();
        RecyclerView list = window.findViewById(R.id.rv_chat);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        // Seven messages stored through store() plus the game card.
        assertEquals(8, adapter.getItemCount());
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        // Each position gets its own holder, created with that position's view type and bound by
        // hand, so all eight can be checked whatever the list has laid out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row);
        }
        // Lets work started by binding finish before any view is read.
        settle();

        // A text from the peer opens the list, under its time, then mine.
        assertTrue(rows.get(0) instanceof TxtPicReceivedHolder);
        // The peer's text comes first, being the earliest by send time.
        assertEquals("hello", text(rows.get(0).itemView, R.id.tv_txt_msg));
        assertNotNull(text(rows.get(0).itemView, R.id.tv_time));
        assertTrue(rows.get(1) instanceof TxtPicSendHolder);
        // My text, 10 s later.
        assertEquals("hi", text(rows.get(1).itemView, R.id.tv_txt_msg));
        // My picture ten seconds on, with no time over it, shows the file still on this device.
        assertTrue(rows.get(2) instanceof TxtPicSendHolder);
        // The picture is 10 s after hi, and the test expects no time over it.
        assertEquals(null, text(rows.get(2).itemView, R.id.tv_time));
        assertEquals(View.VISIBLE, rows.get(2).itemView.findViewById(R.id.iv_pic).getVisibility());
        // The picture row hides its text view.
        assertEquals(null, text(rows.get(2).itemView, R.id.tv_txt_msg));
        // A voice clip three minutes later: its length, under a time.
        assertTrue(rows.get(3) instanceof TxtPicReceivedHolder);
        // The length from reserve1 with a double quote appended.
        assertEquals("3\"", text(rows.get(3).itemView, R.id.tv_txt_msg));
        // The voice clip is 180 s after the picture; the test expects a time shown over it.
        assertNotNull(text(rows.get(3).itemView, R.id.tv_time));
        // Big faces on both sides, their animations loaded.
        assertTrue(rows.get(4) instanceof BigFaceReceivedHolder);
        // The received big face holds a loaded animation once settled.
        assertNotNull(((SVGAImageView) rows.get(4).itemView.findViewById(R.id.sv_c_msg)).getVideoItem());
        // The sent big face is checked only for its holder class.
        assertTrue(rows.get(5) instanceof SendBigFaceHolder);
        // A message the peer recalled is the notice.
        assertTrue(rows.get(6) instanceof ChatTipHolder);
        // The peer's recalled message is bound to the tip holder and shows the recall notice, not
        // its content "oops".
        assertEquals("The other side recalled a message", text(rows.get(6).itemView, R.id.tv_txt_msg));
        // The game played together.
        assertTrue(rows.get(7) instanceof GameCardLeftHolder);
        // The card row shows the name of the game given to the factory.
        assertEquals("Ludo", text(rows.get(7).itemView, R.id.tv_game_name));
    }
}
