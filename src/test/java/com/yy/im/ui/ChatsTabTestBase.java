package com.yy.im.ui;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yy.appbase.data.ChatSessionDBBean;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.IChatSessionController;
import com.yy.hiyo.im.ImService;
import com.yy.im.ImModuleData;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ChatSessionController;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.model.ChatSession;
import com.yy.im.session.ImModuleImpl;
import com.yy.im.ui.window.ChatSessionPageWindow;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats tab as the app shows it: the IM module and ChatSessionController registered as
 * ImModuleLoader registers them, and the tab shown as the home page shows it (the controller got
 * with GET_CHAT_SESSION_PAGE_CONTROLLER, its page put in the home window, onChatSessionChanged).
 */
public abstract class ChatsTabTestBase extends ImTestBase {
    protected static final long FRIEND = 20010;
    protected static final long OTHER_FRIEND = 20011;
    protected static final long STRANGER = 20012;

    protected IChatSessionController controller;

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        KvoModuleManager.registerModule(ImModule.class, this::createModule);
        service(IControllerRegistryService.class).registerController(
                new int[]{ChatMessageDef.GET_CHAT_SESSION_PAGE_CONTROLLER},
                new int[]{NotificationDef.N_STARTUP_FINISHED},
                ChatSessionController.class, ChatSessionController::new);
    }

    /** The module the loader registers; a test may watch it. */
    protected ImModule createModule() {
        return new ImModuleImpl(new ImModuleData());
    }

    /** Shows the chats tab and lets its loading end. */
    protected ChatSessionPageWindow showTab() {
        ChatSessionPageWindow page = showTabLoading();
        advance(2500);
        layout();
        return page;
    }

    /** Shows the chats tab, leaving it in its loading state. */
    protected ChatSessionPageWindow showTabLoading() {
        controller = (IChatSessionController) MsgDispatcher.getInstance()
                .sendMessageSync(ChatMessageDef.GET_CHAT_SESSION_PAGE_CONTROLLER);
        ChatSessionPageWindow page = (ChatSessionPageWindow) controller.getChatSessionPage();
        activity.getWindowStack().getCurrentWindow().getBaseLayer().addView(page);
        controller.onChatSessionChanged(true);
        settle();
        return page;
    }

    protected ChatSessionPageWindow page() {
        return (ChatSessionPageWindow) controller.getChatSessionPage();
    }

    /** The session list under view (the first one not hidden inside view). */
    protected static ListView listIn(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = listIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sessions of the list under view, top to bottom. */
    protected static List<ChatSession> rowsIn(View view) {
        List<ChatSession> rows = new ArrayList<>();
        ListView list = listIn(view);
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add((ChatSession) adapter.getItem(i));
        }
        return rows;
    }

    protected static List<String> titles(List<ChatSession> rows) {
        List<String> titles = new ArrayList<>();
        for (ChatSession row : rows) {
            titles.add(row.getTitle());
        }
        return titles;
    }

    /** The row view on screen of the session titled title. */
    protected static View rowView(View view, String title) {
        ListView list = listIn(view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getPositionForView(child) >= list.getHeaderViewsCount() && texts(child).contains(title)) {
                return child;
            }
        }
        throw new AssertionError("no row " + title + " on screen");
    }

    /** Taps the row of the session titled title, as the list does. */
    protected void tapRow(View view, String title) {
        ListView list = listIn(view);
        View row = rowView(view, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    protected void longPressRow(View view, String title) {
        ListView list = listIn(view);
        View row = rowView(view, title);
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Records the messages sent with id what. */
    protected List<Message> record(int what) {
        List<Message> sent = new ArrayList<>();
        MsgDispatcher.getInstance().registerMessage(what, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }

            @Override
            public Object handleMessageSync(Message msg) {
                sent.add(Message.obtain(msg));
                return null;
            }
        });
        return sent;
    }

    /**
     * Two friends and a stranger, each with a chat: Ann's (all read) is the oldest, Bob's the
     * newest with two unread messages. Returns Ann's last message.
     */
    protected ImMessageDBBean storeChats() {
        follow(FRIEND);
        follow(OTHER_FRIEND);
        nick(FRIEND, "Ann");
        nick(OTHER_FRIEND, "Bob");
        nick(STRANGER, "Cid");
        ImMessageDBBean ann = store(FRIEND, "see you", 1000, true);
        store(STRANGER, "hey there", 2000, false);
        store(OTHER_FRIEND, "one", 3000, false);
        store(OTHER_FRIEND, "two", 4000, false);
        return ann;
    }

    /** Stores the row of last's chat as pinned (stuck on top), as an earlier run would have. */
    protected void pin(ImMessageDBBean last) {
        ChatSessionDBBean row = new ChatSessionDBBean();
        row.setSessionId(last.getSessionId());
        row.setTimestamp(last.getSendTime());
        row.setLastMsg(JsonParser.toJson(last));
        row.setStickTop(true);
        service(IDBService.class).boxForCurUser(ChatSessionDBBean.class).addItem(row);
    }
}
