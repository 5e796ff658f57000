package com.yy.im.session;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.appbase.data.ChatSessionDBBean;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.IDBService;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImModuleData;
import com.yy.im.ImTestBase;
import com.yy.im.model.ChatSession;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The session list's tests: the IM KVO module registered as ImModuleLoader registers it, and
 * helpers to fill the user's store and read the lists.
 */
public abstract class SessionTestBase extends ImTestBase {
    protected static final long FRIEND = 20010;
    protected static final long OTHER_FRIEND = 20011;
    protected static final long STRANGER = 20012;

    @Before
    public void registerTheModuleAsTheLoaderDoes() {
        KvoModuleManager.registerModule(ImModule.class, () -> new ImModuleImpl(new ImModuleData()));
    }

    /** The module, built (and its store loaded) on first use. */
    protected ImModule module() {
        ImModule module = KvoModuleManager.getModule(ImModule.class);
        settle();
        return module;
    }

    protected ImModuleData data() {
        return (ImModuleData) KvoModuleManager.getModuleData(ImModule.class);
    }

    /** A text message from peer to the user (or from the user, when byMe), sent at time. */
    protected ImMessageDBBean text(long peer, String text, long time, boolean byMe) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(byMe ? me : peer);
        bean.setToUserId(byMe ? peer : me);
        bean.setSendByMe(byMe);
        bean.setSessionId(Utils.getSessionId(me, peer));
        bean.setContent(text);
        bean.setSendTime(time);
        bean.setClientSendTime(time);
        return bean;
    }

    protected void store(ImMessageDBBean... messages) {
        for (ImMessageDBBean message : messages) {
            service(IDBService.class).boxForCurUser(ImMessageDBBean.class).addItem(message);
        }
    }

    protected List<ImMessageDBBean> stored() {
        List<ImMessageDBBean> rows = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows::addAll);
        settle();
        return rows;
    }

    protected List<ChatSessionDBBean> storedRows() {
        List<ChatSessionDBBean> rows = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ChatSessionDBBean.class).getAll(rows::addAll);
        settle();
        return rows;
    }

    /** A session row as a previous run stored it: a single chat whose last message is last. */
    protected void storeRow(ImMessageDBBean last, boolean stickTop) {
        ChatSessionDBBean row = new ChatSessionDBBean();
        row.setSessionId(last.getSessionId());
        row.setTimestamp(last.getSendTime());
        row.setLastMsg(JsonParser.toJson(last));
        row.setSessionType(0);
        row.setStickTop(stickTop);
        service(IDBService.class).boxForCurUser(ChatSessionDBBean.class).addItem(row);
    }

    /** The titles of the rows of a list, in order. */
    protected static List<String> titles(List<ChatSession> list) {
        List<String> titles = new ArrayList<>();
        for (ChatSession session : list) {
            titles.add(session.getTitle());
        }
        return titles;
    }

    protected static List<String> ids(List<ChatSession> list) {
        List<String> ids = new ArrayList<>();
        for (ChatSession session : list) {
            ids.add(session.getSessionId());
        }
        return ids;
    }

    protected List<ChatSession> normal() {
        return data().normalChatSessions.getValue();
    }

    protected ChatSession row(String sessionId) {
        for (ChatSession session : normal()) {
            if (sessionId.equals(session.getSessionId())) {
                return session;
            }
        }
        return null;
    }

    /** The texts of the popup menu showing now. */
    protected List<String> menu() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no menu shows", dialog);
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts, null, null);
        return texts;
    }

    /** Taps the item text of the popup menu showing now. */
    protected void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no menu shows", dialog);
        List<View> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), new ArrayList<>(), text, found);
        if (found.isEmpty()) {
            fail("no item " + text + " in " + menu());
        }
        found.get(0).performClick();
        settle();
    }

    private static void collect(View view, List<String> texts, String wanted, List<View> found) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            texts.add(text);
            if (text.equals(wanted) && found != null) {
                found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, wanted, found);
            }
        }
    }
}
