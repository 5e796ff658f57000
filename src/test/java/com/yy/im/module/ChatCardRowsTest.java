/*
 * Checks how the chat window shows three kinds of incoming card messages: picture with text, big
 * and small share cards, and the click-to-chat row. Before each test a URI service is registered
 * that records each handled link before passing it on. An 8x8 PNG is also written to the cache dir
 * so the cards have a local picture to load. Messages arrive through the backend's delivery, and
 * rows() builds and binds a holder for every adapter position so each row can be read without
 * scrolling.
 */
package com.yy.im.module;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.YYUriService;
import com.yy.hiyo.im.Utils;
import com.yy.im.R;
import com.yy.im.chatim.ChatPageTestBase;
import com.yy.im.chatim.ui.ChatWindow;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;
import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;

/** The picture-and-text row, the share cards and the click-to-chat row. */
public class ChatCardRowsTest extends ChatPageTestBase {
    /**
     * The links the URI service handled, in order. The share-card test expects this to stay empty.
     */
    private final List<String> links = new ArrayList<>();
    private String picture;

    @Before
    public void recordLinksAndMakeAPicture() throws Exception {
        // The subclass records the link, then defers to super so normal handling still runs.
        ServiceManagerProxy.getServiceManager().setService(IYYUriService.class, (env, sm) -> new YYUriService() {
            @Override
            public boolean handleUriString(String uri) {
                links.add(uri);
                return super.handleUriString(uri);
            }
        });
        File file = new File(activity.getCacheDir(), "card.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8x8 ARGB bitmap written as PNG at quality 100. try-with-resources closes the
            // stream before the path is handed out.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getPath();
    }

    /** The message arrives from the peer, as the backend delivers it. */
    private void arrive(MsgInnerType type, String json) {
        // A user-type message with the given inner type, in the session of PEER and the user. The
        // three trailing arguments are empty strings.
        backend.messaging.deliver(PEER, me, MsgType.kMsgTypeUser.getValue(), type.getValue(),
                Utils.getSessionId(PEER, me), json, "", "", "");
        // Settles until the user's inbox is empty, at most 100 times. One more settle then lets
        // work started by taking the message run too.
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        settle();
    }

    /** The chat list's rows, top to bottom, bound as the list binds them. */
    private List<View> rows(ChatWindow window) {
        RecyclerView list = window.findViewById(R.id.rv_chat);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound directly on the adapter rather than by layout, so
            // every position gets a row, off-screen ones included. The settle afterwards lets work
            // queued by binding run before the rows are returned.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        settle();
        return rows;
    }

    private static boolean showsPicture(View row) {
        ImageView pic = row.findViewById(R.id.iv_pic);
        // Needs both visibility and a drawable, so a visible but empty ImageView counts as no
        // picture.
        return pic.getVisibility() == View.VISIBLE && pic.getDrawable() != null;
    }

    @Test
    public void aPictureAndTextRowShowsBothAndATapFollowsItsLink() {
        ChatWindow window = openChat();
        // The pictxt payload carries the text, the local picture path as url, and the link to
        // follow as jump_url.
        arrive(MsgInnerType.kMsgInnerTxtPic, "{\"pictxt\":{\"txt\":\"Look\",\"url\":\"" + picture
                + "\",\"jump_url\":\"https://fest.test/look\"}}");

        List<View> rows = rows(window);
        // The last row is the newest message.
        View row = rows.get(rows.size() - 1);
        assertEquals(List.of("Look"), texts(row.findViewById(R.id.content)));
        assertEquals(true, showsPicture(row));
        // A tap on the bubble must hand exactly that jump_url to the URI service.
        row.findViewById(R.id.content).performClick();
        assertEquals(List.of("https://fest.test/look"), links);
    }

    @Test
    public void shareCardsShowTitlePictureAndContentAndTheClickRowItsName() {
        ChatWindow window = openChat();
        arrive(MsgInnerType.kMsgInnerShareBigCard, "{\"share\":{\"title\":\"Big\",\"content\":\"Come see\",\"url\":\""
                + picture + "\"}}");
        arrive(MsgInnerType.kMsginnerShareSmallCard, "{\"share\":{\"title\":\"Small\",\"content\":\"Join us\",\"url\":\""
                + picture + "\"}}");
        // The click payload carries the lead text, the nick and uid 20003.
        arrive(MsgInnerType.kMsgInnerClickTextJumpIM, "{\"click\":{\"txt\":\"Say hi to\",\"nick\":\"Bob\",\"uid\":20003}}");

        List<View> rows = rows(window);
        // The three newest rows, in arrival order.
        View big = rows.get(rows.size() - 3), small = rows.get(rows.size() - 2), click = rows.get(rows.size() - 1);
        assertEquals(List.of("Big", "Come see"), texts(big.findViewById(R.id.content)));
        assertEquals(true, showsPicture(big));
        assertEquals(List.of("Small", "Join us"), texts(small.findViewById(R.id.content)));
        assertEquals(true, showsPicture(small));
        // The click row shows the nick before the lead text.
        assertEquals(List.of("Bob", "Say hi to"), texts(click.findViewById(R.id.content)));
        // The click row hides the picture view (GONE) rather than leaving it empty.
        assertEquals(View.GONE, click.findViewById(R.id.iv_pic).getVisibility());
        // A tap on a card's bubble is no link to follow.
        big.findViewById(R.id.content).performClick();
        assertEquals(List.of(), links);
    }
}
