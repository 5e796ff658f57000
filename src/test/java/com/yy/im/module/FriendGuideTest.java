/*
 * Drives the friend guide built from a guide message, once directly through FriendGuidePresenter,
 * clicking its link and checking the follow the test backend records, and once through the chat
 * page, receiving a guide message live and reopening the chat. The presenter reports the updated
 * message to its listener after the link is clicked.
 */
package com.yy.im.module;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.im.chatim.ChatPageTestBase;
import com.yy.im.chatim.ui.ChatWindow;
import com.yy.im.friendguide.FriendGuidePresenter;
import com.yy.im.model.ChatMessageData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ikxd.msg.MsgInnerType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The friend guide under a friend-guide message (msgType 40): its add-friend link sends the
 * follow request, and the guide then shows the peer as added.
 */
public class FriendGuideTest extends ChatPageTestBase {

    /**
     * A message from PEER to me in our session, with msgType 40 and the text shown before the
     * link.
     */
    private ImMessageDBBean guideMessage() {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(PEER);
        bean.setToUserId(me);
        bean.setSessionId(Utils.getSessionId(me, PEER));
        bean.setMsgType(40);
        bean.setContent("You played a game together.");
        return bean;
    }

    @Test
    public void theAddFriendLinkSendsTheFollowRequest() {
        FriendGuidePresenter presenter = new FriendGuidePresenter();
        List<String> updates = new ArrayList<>();
        // Each update the presenter reports is recorded as its displayed text.
        presenter.setListener(message -> updates.add(message.getSpannableString().toString()));
        ChatMessageData guide = presenter.createMessage(guideMessage(), PEER);
        Spanned text = (Spanned) guide.message.getSpannableString();
        // The guide text is the content, then " [image] ", then the link text.
        assertEquals("You played a game together. [image] Add friend", text.toString());
        // One clickable span, covering exactly "Add friend".
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Add friend", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Any TextView serves as the click's widget; settle() then lets the follow request and the
        // listener call run.
        links[0].onClick(new TextView(activity));
        settle();

        // The backend records exactly one follow from me, to PEER.
        Set<Long> follows = backend.relation.follows(me);
        assertEquals(Set.of(PEER), follows);
        assertTrue(service(IRelationService.class).getRelationLocal(PEER).isFriend());
        // One update, with the link replaced by "Added".
        assertEquals(List.of("You played a game together. Added"), updates);
        // Friends get no guide.
        assertNull(presenter.createMessage(guideMessage(), PEER));
    }

    /** A guide message for the open chat shows as the guide with its link, and again on reopening. */
    @Test
    public void aGuideMessageShowsAsTheGuideLiveAndOnReopening() {
        ChatWindow window = openChat();
        // Received while the chat is open, so the page shows it live.
        receive(PEER, MsgInnerType.kMsgInnerFriendGuide, "{\"friendguide\":{\"txt\":\"Play again?\"}}");
        assertEquals("Play again? [image] Add friend", shownMessages(window).get(0).getSpannableString().toString());
        // Closes the chat; reopening then loads the list again.
        activity.onBackPressed();
        settle();
        window = openChat();
        // The reopened chat has exactly one message, with the same guide text.
        assertEquals(1, shownMessages(window).size());
        assertEquals("Play again? [image] Add friend", shownMessages(window).get(0).getSpannableString().toString());
    }
}
