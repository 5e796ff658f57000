package com.yy.im.module.game;

import com.yy.appbase.analogai.AnalogAiModel;
import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.module.room.ai.AiPresenter;
import com.yy.im.module.room.lifeevent.ImLifeListenerHub;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import net.ihago.social.api.aiencourage.ExtendKey;
import net.ihago.social.api.aiencourage.InvokeType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The AI greeting driver (issue 7, job 4): its timed greeting, smile and game invite. */
public class AiPresenterTest extends ImTestBase {
    private static long sNextAi = 900_001;
    private final long ai = sNextAi++;
    private final ImLifeListenerHub hub = new ImLifeListenerHub();

    /** What the AI was asked to do so far: "send:<text>" or "invite". */
    private List<String> asked() {
        List<String> asked = new ArrayList<>();
        for (AnalogAiModel.Request r : AnalogAiModel.getInstance().getRequests()) {
            if (r.uid == ai) {
                asked.add(r.invokeType == InvokeType.AiInviteGame.getValue() ? "invite"
                        : "send:" + r.extend.get(String.valueOf(ExtendKey.ForwardIMMsg.getValue())));
            }
        }
        return asked;
    }

    @Test
    public void theAiGreetsAt3sInvitesAt4sAndSmilesBackOnceAfterTheUsersFirstMessage() {
        new AiPresenter().bind(ai, hub);
        advance(2900);
        assertEquals(List.of(), asked());
        advance(200);
        String greeting = asked().get(0);
        assertTrue(greeting, List.of(activity.getString(R.string.short_summary_im_ai_say_hello_a),
                activity.getString(R.string.short_summary_im_ai_say_hello_b),
                activity.getString(R.string.short_summary_im_ai_say_hello_c)).contains(greeting.substring(5)));
        advance(1000);
        assertEquals(List.of(greeting, "invite"), asked());

        hub.onSendMsgEvent(ai, "hi");
        hub.onSendMsgEvent(ai, "again");
        advance(1900);
        assertEquals(2, asked().size());
        advance(2100);
        assertEquals(List.of(greeting, "invite", "send:\uD83D\uDE00"), asked());
        // Every task has run: the presenter let go of the page, so nothing more is asked.
        hub.onSendMsgEvent(ai, "more");
        advance(5000);
        assertEquals(3, asked().size());
    }

    @Test
    public void aUserInviteCancelsTheAisAndMessagesBeforeTheGreetingOrToOthersGetNoSmile() {
        new AiPresenter().bind(ai, hub);
        hub.onSendMsgEvent(ai, "early");
        hub.onInvitePkEvent(PEER, "g1");
        advance(3100);
        hub.onSendMsgEvent(PEER, "to someone else");
        hub.onInvitePkEvent(ai, "g1");
        advance(5000);
        assertEquals(1, asked().size());
        assertTrue(asked().get(0).startsWith("send:"));
    }
}
