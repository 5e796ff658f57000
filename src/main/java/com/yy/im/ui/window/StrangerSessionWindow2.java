/*
 * Shows the stranger message list in a window and switches between a session list and an
 * empty-state tip whenever the shared session LiveData changes. The constructor builds the title
 * bar and both child components, then registers an observer that rebuilds the container on each
 * list update. The right title button toggles between a delete icon that enters edit mode and a
 * done label that either asks for delete confirmation or leaves edit mode when nothing is
 * selected. Lifecycle callbacks pass show and hide state to the components and send analytics when
 * the window is shown. onDetached drops the observer and references, so later updates and reports
 * are skipped.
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
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.im.R;
import com.yy.im.listener.GenericDataListener;
import com.yy.im.listener.ItemClickListener;
import com.yy.im.model.ChatSession;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.report.ImReport;
import com.yy.im.ui.component.FbTipsComponent;
import com.yy.im.ui.component.SessionListComponent;
import com.yy.im.ui.widget.DeleteConfirmDialog;
import com.yy.im.ui.widget.DeleteConfirmListener;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.List;

public class StrangerSessionWindow2 extends DefaultWindow{

    public StrangerSessionWindow2(Context context, UICallBacks callBacks, ItemClickListener listener, MutableLiveData<List<ChatSession>> sessionsLiveData
            , GenericDataListener dataListener) {
        super(context, callBacks, "StrangerSessionWindow");
        // Inflating into the base layer lets the findViewById calls below find the title bar and
        // the container.
        LayoutInflater.from(context).inflate(R.layout.im_stranger_session_window, getBaseLayer());

        titleBar = (SimpleTitleBar) findViewById(R.id.stb);
        titleBar.setLeftBtn(R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callBacks may be null, and the back button then does nothing.
                if (callBacks != null) {
                    callBacks.onWindowExitEvent(true);
                }
            }
        });
        titleBar.setLeftTitle(ResourceUtils.getString(R.string.title_stranger_message));
        // onDeleteClickListener and shownLiveData are field initializers, which run before this
        // constructor body even though they are declared below it, so they are already non-null
        // here.
        titleBar.setRightBtn(R.drawable.icon_nav_delete, onDeleteClickListener);
        this.sessionsLiveData = sessionsLiveData;
        container = (YYFrameLayout) findViewById(R.id.fl_container);

        sessionListComponent = new SessionListComponent(context, container, listener, this.sessionsLiveData, dataListener,
                ((ImModule) KvoModuleManager.getModule(ImModule.class)).getSessionMsgUIMapper(2), 2);
        // The list component sees shownLiveData become true in onShown and false in onHidden.
        sessionListComponent.observeState(shownLiveData);

        //默认为空,但是也要先初始化,因为onDetached中需要做关联操作
        fbTipsComponent = new FbTipsComponent(context, container, null);
        fbTipsComponent.setIconSize(ResolutionUtils.dip2Px(80f)).setIconRes(R.drawable.icon_connect_facebook).setButtonVisible(false)
            .setIconMarginTop(ResolutionUtils.dip2Px(20f)).setTextMarginTop(ResolutionUtils.dip2Px(14f))
            .setTitle(ResourceUtils.getString(R.string.friends_tips1))
            .setDescription(ResourceUtils.getString(R.string.no_match_tips)).setVisibility(0);

        // The cast requires the context to be a LifecycleOwner, otherwise it throws
        // ClassCastException. Because the observer is tied to that owner, it receives the current
        // list once the owner is active, and that fills the container for the first time.
        this.sessionsLiveData.observe((LifecycleOwner) context, sessionsObserver);
    }

    public boolean isTranslucentBar() {
        return true;
    }

    public boolean isDarkMode() {
        return true;
    }

    @Nullable
    public View getNeedOffsetView() {
        return getBaseLayer().findViewById(R.id.root);
    }

    private FbTipsComponent fbTipsComponent;
    private SessionListComponent sessionListComponent;
    private MutableLiveData<List<ChatSession>> sessionsLiveData;
    private YYFrameLayout container;
    private final SimpleTitleBar titleBar;
    private MutableLiveData<Boolean> shownLiveData = new MutableLiveData<>();

    /**
     * Bound to the right button while in edit mode. With at least one selected session it opens
     * the confirm dialog; otherwise it leaves edit mode and restores the delete icon without
     * asking.
     */
    View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sessionListComponent.getSelectedSessions().size() > 0) {
                showDeleteConfirmDialog();
            } else {
                sessionListComponent.setEditMode(false, false);
                titleBar.setRightBtn(R.drawable.icon_nav_delete, onDeleteClickListener);
            }
        }
    };

    View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 会话列表为空时，按钮无效。
            if (sessionsLiveData.getValue() == null || sessionsLiveData.getValue().size() <= 0)
                return;
            // Swaps the right button to a text button wired to onEditClickListener, so the next
            // tap goes through the selection check.
            titleBar.setRightBtn(ResourceUtils.getString(R.string.btn_stranger_delete_done), onEditClickListener);
            sessionListComponent.setEditMode(true, false);
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023781")
                    .put("function_id", "delete_click"));
        }
    };

    private Observer<List<ChatSession>> sessionsObserver = new Observer<List<ChatSession>>() {
        @Override
        public void onChanged(@Nullable List<ChatSession> chatSessions) {
            updateContainer(chatSessions);
        }

        // container is null after onDetached, so late updates are ignored. Removing all views
        // first leaves exactly one child: the tip view for a null or empty list, the list view
        // otherwise.
        private void updateContainer(@Nullable List<ChatSession> chatSessions) {
            if (container == null) return;

            container.removeAllViews();
            if (chatSessions == null || chatSessions.isEmpty()) {
                container.addView(fbTipsComponent.getView());
            } else {
                container.addView(sessionListComponent.getView());
            }
        }
    };

    /**
     * Scans the sessions once. Each flag becomes "1" if any SingleChatSession2 has a positive
     * value for it, and every session's uid is joined with "#", so uids 11 and 22 give "11#22". A
     * null list sends nothing, and an empty list sends both flags as "0" with an empty uid string.
     */
    private void reportListShow(List<ChatSession> list) {
        if (list == null)
            return;

        String isNoActionStrategy = "0";
        String isNewGuideStrategyType = "0";
        StringBuffer buffer = new StringBuffer();
        for (ChatSession chatSession : list) {
            if ((chatSession instanceof SingleChatSession2)&& ((SingleChatSession2)chatSession).getStrategyType() > 0) {
                isNoActionStrategy = "1";
            }

            if ((chatSession instanceof SingleChatSession2) && ((SingleChatSession2) chatSession).getNewGuideStrategyType() > 0) {
                isNewGuideStrategyType = "1";
            }

            if (buffer.length() > 0) {
                buffer.append("#");
            }
            buffer.append(chatSession.getUid());
        }


        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023781")
            .put("function_id", "stranger_msg_list_show")
            .put("is_include_no_action_strategy", isNoActionStrategy)
            .put("is_new_guide_strategy_type", isNewGuideStrategyType)
            .put("stranger_list_uid", buffer.toString()));
    }

    /**
     * Sends one immediate event and one click report per SingleChatSession2, and skips every other
     * session type entirely.
     */
    private void reportMessageShow(List<ChatSession> list) {
        if (list == null)
            return;

        for (ChatSession chatSession : list) {
            if (!(chatSession instanceof SingleChatSession2))
                continue;

            HiidoStatis.reportEventNow(HiidoEvent.obtain().eventId("20023781")
                .put("function_id", "message_show")
                .put("message_type", "2")
                    .put("message_uit_amount_unread", String.valueOf(chatSession.getUnreadCount()))
                    .put("is_include_no_action_strategy", ((SingleChatSession2)chatSession).getStrategyType() > 0 ? "1" : "0")
                .put("new_guide_strategy_type", String.valueOf(((SingleChatSession2)chatSession).getNewGuideStrategyType())));

            ImReport.SessionClickReporter.report(chatSession.getUid(), chatSession.getUnreadCount(),
                computeSessionShowType((SingleChatSession2) chatSession));
        }
    }

    /**
     * A positive strategy type is returned as is. Otherwise the new-guide type maps 1 to 4, 2 to 5
     * and 3 to 3, so strategy 0 with new-guide 2 gives 5. Any other new-guide value leaves the
     * non-positive strategy type, such as 0, as the result.
     */
    private int computeSessionShowType(SingleChatSession2 chatSession) {
        int showType = chatSession.getStrategyType();
        if (showType > 0) {
            return showType;
        }

        switch (chatSession.getNewGuideStrategyType()) {
            case 1: {
                showType = 4;
                break;
            }
            case 2: {
                showType = 5;
                break;
            }
            case 3: {
                showType = 3;
                break;
            }
        }

        return showType;
    }
    // region 生命周期
    @Override
    public void onShown() {
        super.onShown();
        shownLiveData.setValue(true);

        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023783").
                put("function_id", "show"));

        // sessionsLiveData is null after onDetached, so showing a detached window again sends no
        // list or message reports.
        if (sessionsLiveData != null) {
            reportListShow(sessionsLiveData.getValue());
            reportMessageShow(sessionsLiveData.getValue());
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        shownLiveData.setValue(false);
    }

    @Override
    public void onDetached() {
        super.onDetached();

        if (sessionsLiveData != null) {
            // Removing the observer here and clearing container below stop list updates from
            // touching views after detach.
            sessionsLiveData.removeObserver(sessionsObserver);
            if (sessionsLiveData.getValue() != null) {
                for (ChatSession chatSession : sessionsLiveData.getValue()) {
                    // Marks every current session as no longer shown for the first time.
                    chatSession.setFirstShow(false);
                }
            }
            sessionsLiveData = null;
        }

        if (sessionListComponent != null) {
            sessionListComponent.onHide();
        }

        if (fbTipsComponent != null) {
            fbTipsComponent.onHide();
        }

        container = null;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        // Both components are created in the constructor, so attach always reaches them unless
        // they were replaced elsewhere.
        if (sessionListComponent != null) {
            sessionListComponent.onShow();
        }

        if (fbTipsComponent != null) {
            fbTipsComponent.onShow();
        }
    }

    //endregion

    private void showDeleteConfirmDialog() {
        // Confirm leaves edit mode passing true as the second argument, the only call in this
        // window that does. Cancel passes false. Both restore the delete icon and report the
        // selected count.
        getDialogLinkManager().showDialog(new DeleteConfirmDialog(new DeleteConfirmListener() {
            @Override
            public void onConfirm() {
                sessionListComponent.setEditMode(false, true);
                titleBar.setRightBtn(R.drawable.icon_nav_delete, onDeleteClickListener);
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023781")
                        .put("function_id", "delete_confirm_yes").put("delete_num",
                                String.valueOf(sessionListComponent.getSelectedSessions().size())));
            }

            @Override
            public void onCancel() {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023781")
                        .put("function_id", "delete_confirm_no").put("delete_num",
                                String.valueOf(sessionListComponent.getSelectedSessions().size())));
                sessionListComponent.setEditMode(false, false);
                titleBar.setRightBtn(R.drawable.icon_nav_delete, onDeleteClickListener);
            }
        }));
    }

}
