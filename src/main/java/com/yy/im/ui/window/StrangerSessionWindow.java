/*
 * A window that lists the sessions grouped under one entrance session, with a back button and a
 * title chosen by the entrance session's type. A SessionListComponent is built over a frame
 * container. A lifecycle-bound observer adds that component's view to the container whenever the
 * session list is non-empty and empties the container otherwise. Detaching removes the observer,
 * drops the container and hides the component; for a game public entrance, it also sends a message
 * to clear the auto-download game id.
 */
package com.yy.im.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.ui.widget.bar.SimpleTitleBar;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.im.R;
import com.yy.im.listener.GenericDataListener;
import com.yy.im.listener.ItemClickListener;
import com.yy.im.model.GamePublicEntranceSession;
import com.yy.im.model.ChatSession;
import com.yy.im.model.OfficialAccountSession2;
import com.yy.im.ui.component.SessionListComponent;

import java.util.List;

public class StrangerSessionWindow extends DefaultWindow {
    private SessionListComponent sessionComponent;
    private ChatSession session;
    private MutableLiveData<List<ChatSession>> sessionListData;
    private YYFrameLayout container;

    public StrangerSessionWindow(Context context, UICallBacks uiCallBacks, ItemClickListener clickListener,
                                 MutableLiveData<List<ChatSession>> sessionListData, ChatSession session, GenericDataListener dataListener) {
        super(context, uiCallBacks, "GamePublicSession");
        // The window layout is inflated into the base layer, which provides the title bar and the
        // container.
        LayoutInflater.from(context).inflate(R.layout.im_stranger_session_window, getBaseLayer());
        SimpleTitleBar stb = findViewById(R.id.stb);
        stb.setLeftBtn(R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back exits the window through the callbacks; it is skipped when they are null.
                if (uiCallBacks != null) {
                    uiCallBacks.onWindowExitEvent(true);
                }
            }
        });
        this.session = session;

        // Other session types keep the title from the layout.
        if (session instanceof GamePublicEntranceSession) {
            stb.setLeftTitle(ResourceUtils.getString(R.string.title_subscribe_official_msg_dialog));
        } else if (session instanceof OfficialAccountSession2) {
            stb.setLeftTitle(ResourceUtils.getString(R.string.title_activity_account));
        }

        this.sessionListData = sessionListData;
        container = findViewById(R.id.fl_container);
        // The component gets the same live data the window observes, plus the IM module's session
        // mapper for type 1.
        sessionComponent = new SessionListComponent(context, container, clickListener, this.sessionListData, dataListener,
                ((ImModule)KvoModuleManager.getModule(ImModule.class)).getSessionMsgUIMapper(1), 1);

        // The context must be a LifecycleOwner, or this cast throws; the observer is also removed
        // explicitly in onDetached.
        this.sessionListData.observe((LifecycleOwner) context, sessionObserver);
    }

    @Override
    public void onShown() {
        super.onShown();
    }


    private Observer<List<ChatSession>> sessionObserver = new Observer<List<ChatSession>>() {
        @Override
        public void onChanged(@Nullable List<ChatSession> sessions) {
            onSessionsChanged(sessions);
        }

        public void onSessionsChanged(@Nullable List<ChatSession> sessions) {
            // After onDetached the container is null, so late updates are ignored.
            if (container == null) {
                return;
            }
            // The container is cleared on every change, so an empty or null list leaves it blank.
            container.removeAllViews();
            if (sessions != null && !sessions.isEmpty()) {
                // 添加session列表
                container.addView(
                        ((SessionListComponent) sessionComponent).getView()
                );

            }
        }
    };

    @Override
    public void onDetached() {
        super.onDetached();
        if (this.sessionListData != null) {
            // Nulling the reference keeps a second detach from removing the observer again.
            this.sessionListData.removeObserver(sessionObserver);
            this.sessionListData = null;
        }
        if (sessionComponent != null) {
            sessionComponent.onHide();
        }
        container = null;
        // The message is sent only when the entrance session is a game public entrance.
        if (session instanceof GamePublicEntranceSession) {
            MsgDispatcher.getInstance().sendMessage(BaseMsgDef.MSG_CLEAR_AUTO_DOWNLOAD_GAMEID);
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // onShow here pairs with onHide in onDetached.
        if (sessionComponent != null) {
            sessionComponent.onShow();
        }
    }
}
