/*
 * Binds an AiPresenter for a fresh AI uid to a listener hub, moves the clock with advance(), and
 * reads back what the backend delivered to the user from that uid. User actions reach the
 * presenter as hub events carrying the target uid. The assertions fix the timing: a greeting after
 * 3 s, a game invite after 4 s, and one smile between 1.9 s and 4 s after the user's first message
 * to the AI.
 */
package com.yy.im.module.game;

import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.module.room.ai.AiPresenter;
import com.yy.im.module.room.lifeevent.ImLifeListenerHub;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The AI greeting driver: its timed greeting, smile and game invite, which the
 * backend's AI peer sends to the user.
 */
public class AiPresenterTest extends ImTestBase {
    /**
     * Each instance takes the next uid from this counter, so every test has its own AI user and
     * asked() counts only its messages.
     */
    private static long sNextAi = 900_001;
    private final long ai = sNextAi++;
    /**
     * The presenter listens on this hub; the tests call its event methods directly.
     */
    private final ImLifeListenerHub hub = new ImLifeListenerHub();

    /** What the AI user sent the user so far: "send:<text>" or "invite:<game>". */
    private List<String> asked() throws Exception {
        List<String> asked = new ArrayList<>();
        for (MsgItem item : backend.messaging.inbox(me)) {
            // Only messages from this test's AI uid count.
            if (item.from_uid == ai) {
                org.json.JSONObject msg = new org.json.JSONObject(item.msg);
                // A PK message carries its payload as a JSON string, parsed again for gameId; any
                // other message must have a txt object, or the lookup throws.
                asked.add(item.msg_innertype == MsgInnerType.kMsgInnerPK.getValue()
                        ? "invite:" + new org.json.JSONObject(msg.getString("payload")).getString("gameId")
                        : "send:" + msg.getJSONObject("txt").getString("txt"));
            }
        }
        return asked;
    }

    @Test
    public void theAiGreetsAt3sInvitesAt4sAndSmilesBackOnceAfterTheUsersFirstMessage() throws Exception {
        // The game the backend offers, which the invite is expected to name.
        backend.game.addGame("g1", "Ludo", "https://games.example/g1");
        new AiPresenter().bind(ai, hub);
        // At 2.9 s nothing has been sent.
        advance(2900);
        assertEquals(List.of(), asked());
        advance(200);
        // At 3.1 s the first message is the greeting; substring(5) strips "send:" and the rest
        // must be one of the three greeting strings.
        String greeting = asked().get(0);
        assertTrue(greeting, List.of(activity.getString(R.string.short_summary_im_ai_say_hello_a),
                activity.getString(R.string.short_summary_im_ai_say_hello_b),
                activity.getString(R.string.short_summary_im_ai_say_hello_c)).contains(greeting.substring(5)));
        advance(1000);
        // At 4.1 s the invite for g1 follows.
        assertEquals(List.of(greeting, "invite:g1"), asked());

        hub.onSendMsgEvent(ai, "hi");
        // Two messages to the AI; the test expects a single smile in reply.
        hub.onSendMsgEvent(ai, "again");
        advance(1900);
        // At 1.9 s after those messages no smile yet.
        assertEquals(2, asked().size());
        advance(2100);
        // By 4 s after them the smile has arrived, once.
        assertEquals(List.of(greeting, "invite:g1", "send:\uD83D\uDE00"), asked());
        // Every task has run: the presenter let go of the page, so nothing more is asked.
        hub.onSendMsgEvent(ai, "more");
        // Another message and 5 s more add nothing.
        advance(5000);
        assertEquals(3, asked().size());
    }

    @Test
    public void aUserInviteCancelsTheAisAndMessagesBeforeTheGreetingOrToOthersGetNoSmile() throws Exception {
        new AiPresenter().bind(ai, hub);
        // Sent before the greeting, so the test expects no smile for it.
        hub.onSendMsgEvent(ai, "early");
        // An invite to PEER, not to the AI.
        hub.onInvitePkEvent(PEER, "g1");
        advance(3100);
        hub.onSendMsgEvent(PEER, "to someone else");
        // The user's invite to the AI at 3.1 s lands before the AI's 4 s invite, which then never
        // arrives.
        hub.onInvitePkEvent(ai, "g1");
        advance(5000);
        // By 8.1 s only the greeting has been sent.
        assertEquals(1, asked().size());
        assertTrue(asked().get(0).startsWith("send:"));
    }
}
