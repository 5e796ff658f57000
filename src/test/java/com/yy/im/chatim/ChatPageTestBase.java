/*
 * Registers the CIM and IM services and the chat page controller before each test, and stores a
 * profile for the peer with the nick "Alice". Subclasses then open the chat through
 * ImService.openImPage, seed the message store with storeText or push a message through the
 * backend with receive. They read results back from the store (stored) or from the chat list's
 * adapter (shownMessages, shownContents). The registration must run before any openChat call,
 * because opening the page relies on the services and controller it sets up.
 */
package com.yy.im.chatim;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.UserInfoService;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.chatim.ui.ChatWindow;
import com.yy.im.chatim.ui.ImChatPageController;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.module.room.utils.ImMessageFactory;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;
import me.drakeet.multitype.MultiTypeAdapter;

/** The chat page as the loader registers it, opened with the peer as ImService.openImPage opens it. */
public abstract class ChatPageTestBase extends ImTestBase {

    /**
     * JUnit runs this before every test, so each subclass test starts with the controller
     * registered and the peer's profile present.
     */
    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        // These are the message ids the chat page controller is registered to handle.
        int[] defaultMessages = new int[]{
                BaseMsgDef.IM_ROOM_SHOW,
                BaseMsgDef.IM_ROOM_HIDE,
                ChatMessageDef.msgHistoryId,
                BaseMsgDef.SHOW_BANNED_DIALOG,
                ImBaseMsgDef.ADD_PUSH_TXT_ADVANCE,
        };
        // These are the notifications the controller is registered for, alongside the message ids
        // above.
        int[] msgNotifies = new int[]{
                ChatNotificationDef.IM_VM_GO_TO_CHAT,
                ChatNotificationDef.IM_ENTER_FROM_PUSH,
                NotificationDef.N_STARTUP_FINISHED,
        };
        service(IControllerRegistryService.class).registerController(defaultMessages, msgNotifies,
                ImChatPageController.class, ImChatPageController::new);
        // This profile gives the peer the nick "Alice", which the title bar and post card tests
        // look for.
        UserInfoBean peer = new UserInfoBean();
        peer.setUid(PEER);
        peer.setNick("Alice");
        ((UserInfoService) service(IUserInfoService.class)).putUserInfo(peer);
    }

    protected ChatWindow openChat() {
        service(ImService.class).openImPage(new ImPageSourceData(PEER, 4));
        settle();
        // The new page is taken from the top of the window stack after settling, so this throws
        // ClassCastException if the top window is not a ChatWindow.
        return (ChatWindow) activity.getWindowStack().getCurrentWindow();
    }

    /** A text stored in the chat with the peer, sent by from at sendTime. */
    protected ImMessageDBBean storeText(long from, String text, long sendTime) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(from);
        // The other party is inferred from from: storeText(PEER, …) gives uid PEER, toUserId me
        // and sendByMe false, while storeText(me, …) sends to PEER.
        bean.setToUserId(from == me ? PEER : me);
        bean.setSendByMe(from == me);
        // The session id is always the me/PEER pair, whatever from is, so each stored text lands
        // in the one chat openChat shows.
        bean.setSessionId(Utils.getSessionId(me, PEER));
        bean.setContent(text);
        bean.setContentType(1);
        // Seeded texts are stored already read and with the same server and client send time.
        bean.setRead(true);
        bean.setSendTime(sendTime);
        bean.setClientSendTime(sendTime);
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).addItem(bean);
        return bean;
    }

    /** A message of type innerType (body json) that from sends to the signed-in user, once it has arrived. */
    protected void receive(long from, MsgInnerType innerType, String json) {
        backend.messaging.deliver(from, me, MsgType.kMsgTypeUser.getValue(), innerType.getValue(),
                Utils.getSessionId(from, me), json, "", "", "");
        // This waits up to 100 settles for the signed-in user's backend inbox to drain, which
        // shows the client has taken the message; if it never drains, the loop ends without
        // failing.
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        // One more settle after the inbox empties lets the store and the open page apply the
        // message.
        settle();
    }

    protected List<ImMessageDBBean> stored() {
        List<ImMessageDBBean> rows = new ArrayList<>();
        // getAll hands its rows to a callback, and the settle below lets that callback run before
        // rows is returned.
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows::addAll);
        settle();
        return rows;
    }

    /** The messages the chat list holds, top to bottom, less the say-hi guide an empty chat shows. */
    protected List<ImMessageDBBean> shownMessages(ChatWindow window) {
        RecyclerView list = window.findViewById(R.id.rv_chat);
        List<ImMessageDBBean> shown = new ArrayList<>();
        for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            ImMessageDBBean bean = ((IIMdata) item).getMessageDBBean();
            // Rows of the say-hi guide type are dropped, so an empty chat yields an empty list.
            if (bean.getMsgType() != ImMessageFactory.MSG_TYPE_SAY_HI) {
                shown.add(bean);
            }
        }
        return shown;
    }

    protected List<String> shownContents(ChatWindow window) {
        List<String> contents = new ArrayList<>();
        for (ImMessageDBBean bean : shownMessages(window)) {
            contents.add(bean.getContent());
        }
        return contents;
    }

    protected static boolean showsText(View view, String text) {
        return texts(view).contains(text);
    }
}
