package com.yy.im.ui;

import com.yy.hiyo.wallet.base.AdService;
import com.yy.im.ui.window.ChatSessionPageWindow;

import net.ihago.room.srv.follow.EPath;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The rows the backend feeds through the other modules once the start is through: the new posts,
 * who liked me, the channel notices, the joined channels and the ad.
 */
public class ChatsTabFedRowsTest extends ChatsTabTestBase {

    @Test
    public void theFedRowsShowAndWhoLikedMeStaysOnceRead() {
        backend.relation.follow(me, FRIEND, EPath.PATH_OTHER);
        backend.posts.addPost("p1", FRIEND, "A new board", 1000);
        backend.posts.addPost("p2", me, "Mine", 1000);
        backend.posts.likes("p2").add(FRIEND);
        backend.channels.addChannel("c1", "Club", FRIEND);
        backend.channels.join(me, "c1", 5);
        backend.channels.addNotice("c1", "Tonight at eight", 2000);
        AdService.setSessionAd("Pro", "Play more");

        ChatSessionPageWindow page = showTab();
        advance(1000);
        layout();
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.containsAll(List.of("New posts", "A new board", "Who liked me", "Channel notices",
                "Tonight at eight", "Club", "Pro", "Play more")));

        tapRow(page, "Who liked me");
        advance(1000);
        layout();
        assertTrue(titles(rowsIn(page)).contains("Who liked me"));
    }
}
