/*
 * A chat page for one conversation with the user targetUid: it inflates its layout, backs a
 * MultiTypeAdapter with the in-memory messageList, and wires the input bar, emoticon panel and
 * keyboard watcher. The constructor builds the session id, then the views, then asks the action
 * listener for history with this page as callback, then loads both users' profiles. Incoming
 * messages are added, replaced or removed in messageList, deduplicated by tag or client send time,
 * and each change is followed by an adapter notification and usually a jump to the last row. A tap
 * view covers the list while the keyboard or emoticon panel is open so one tap closes them. Text,
 * GIF and close-input actions are forwarded to the action listener.
 */
package com.yy.im.module.room;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.IEmojiListCallback;
import com.yy.appbase.service.IFeatchEmojiListCallback;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.appbase.ui.toast.TopToastUtils;
import com.yy.appbase.util.KeyboardHelper;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.hiyo.emotion.base.EmoticonViewHandler;
import com.yy.hiyo.emotion.base.gif.bean.GifSet;
import com.yy.hiyo.emotion.base.hotemoji.HotEmojiItem;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.im.R;
import com.yy.im.chatim.OfficialContext;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.callback.OfficialMessageActionListener;
import com.yy.im.module.room.data.InteractiveEmojiData;
import com.yy.im.module.room.utils.OfficialAdapterHelper;
import com.yy.im.module.room.whatsapp.sticker.WhatsAppStickerPanel;
import com.yy.im.report.ReportManager;
import com.yy.im.ui.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import net.ihago.im.srv.emoji.FavorItem;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OfficialMessagePage extends YYFrameLayout implements
    EmoticonViewHandler.EmoticonHandlerCallback, InputLayout.InputListener, RoomUserListCallbacks.UserListCallback {
    private RecyclerView recyclerView;
    private OfficialMessageActionListener actionListener;
    InputLayout inputLayout;
    private MultiTypeAdapter adapter;
    /**
     * Registers the item binders on the adapter in initRecyclerView; it lives for the whole page.
     */
    private OfficialAdapterHelper messageBinder = new OfficialAdapterHelper();
    UserInfoBean myUserInfo;
    UserInfoBean targetUserInfo;
    List<UserInfoBean> userInfoList;
    private ProfileListLoader profileLoader;
    long targetUid;
    /**
     * Shared by both profile error paths and never reset here, so the page makes at most three
     * profile loads in total.
     */
    int retryCount = 0;
    private String sessionId;

    /**
     * Only created when the context is an Activity; onDetachedFromWindow checks it for null before
     * unregistering.
     */
    private KeyboardHelper.OnKeyboardShowListener keyboardListener;
    /**
     * Last state reported by the keyboard watcher; onEmoticonPanelShow reads it to decide whether
     * it must show clickView itself.
     */
    boolean keyboardShowing;
    /**
     * Overlay that is visible while the keyboard or the emoticon panel is open; tapping it closes
     * both.
     */
    protected View clickView;

    /**
     * The adapter reads this list directly, so every change must be followed by a matching notify
     * call.
     */
    private List<IIMdata> messageList = new ArrayList<>();

    /**
     * Set when the target row was below the visible range; a delayed runnable in scrollToPosition
     * then retries once the list has moved.
     */
    private boolean scrollPending;
    private int scrollTargetPosition;

    private ReportManager reporter;

    public OfficialMessagePage(Context context, UICallBacks uiCallbacks, OfficialMessageActionListener actionListener,
                               ProfileListLoader ProfileListLoader, long targetUid, OfficialContext officialContext) {
        super(context);
        this.actionListener = actionListener;
        this.profileLoader = ProfileListLoader;
        this.targetUid = targetUid;
        this.sessionId = Utils.getSessionId(AccountUtil.getUid(), targetUid);

        reporter = new ReportManager();


        // initView must run first because it finds recyclerView, which initRecyclerView configures
        // before requesting history.
        initView(context);
        initRecyclerView(officialContext);

        loadUserInfo();
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_official_message_room, this, true);

        recyclerView = findViewById(R.id.rv_chat);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.closeOfficialWindow(v);
            }
        });



        inputLayout = findViewById(R.id.input_layout);
        inputLayout.initEmotion();
        inputLayout.initInput();
        inputLayout.initToolbar();
        inputLayout.setInputListener(this);
        inputLayout.getEmoticonHandler().addEmoticonHandlerCallback(this);

        clickView = findViewById(R.id.view_click);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLayout.getEmoticonHandler().hideEmoticonView();
                inputLayout.getEmoticonHandler().hideSoftKeyboard();
                clickView.setVisibility(View.GONE);
                scrollToBottom(false);
            }
        });

        if (context instanceof Activity) {
            // Keeps clickView and the scroll position in step with the keyboard: when it opens the
            // emoticon panel is hidden, and when it closes the overlay stays only if the panel is
            // still open.
            keyboardListener = new KeyboardHelper.OnKeyboardShowListener(this) {
                @Override
                public void onShow(boolean show, int keyboardHeight) {
                    keyboardShowing = show;
                    if (show) {
                        inputLayout.getEmoticonHandler().hideEmoticonView();
                        clickView.setVisibility(View.VISIBLE);
                        scrollToBottom(false);
                    } else {
                        if (inputLayout.getEmoticonHandler().isEmoticonViewVisible()) {
                            clickView.setVisibility(View.VISIBLE);
                            scrollToBottom(false);
                        } else {
                            clickView.setVisibility(View.GONE);
                            // The scroll is posted to the main thread with a 10 ms delay instead
                            // of running inline, unlike the other branches.
                            YYTaskExecutor.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToBottom(false);
                                }
                            }, 10L);
                        }
                    }
                    inputLayout.updateKeyboardState(show);
                }
            };
            KeyboardHelper.watchKeyboardStatus(this, keyboardListener);
        }

        View inputDivider = findViewById(R.id.im_input_line);
        inputDivider.setVisibility(View.GONE);

        // The divider is hidden and then shown again, so it ends up visible.
        inputDivider.setVisibility(View.VISIBLE);
        findViewById(R.id.fl_root).setBackgroundResource(R.color.white);
    }

    private void initRecyclerView(OfficialContext officialContext) {
        // The adapter is handed the same list object, so later changes to messageList are what it
        // shows.
        adapter = new MultiTypeAdapter(messageList);
        messageBinder.bind(adapter, officialContext);
        recyclerView.addItemDecoration(new SpaceItemDecoration(ResolutionUtils.dip2Px(5.0f)));
        // With no item animator, the full-list refreshes used across this class redraw rows
        // without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Called last, once the adapter is attached, so results delivered through this page can be
        // shown right away.
        loadHistory();
    }

    /**
     * Returns the live list, not a copy; callers that change it must also notify the adapter.
     */
    public List<IIMdata> getMessages() {
        return messageList;
    }

    final void loadUserInfo() {
        // Requests both profiles in one call: the current account first, then the target user.
        List uids = new ArrayList(2);
        uids.add(AccountUtil.getUid());
        uids.add(targetUid);
        profileLoader.loadProfiles(uids, new OnProfileListCallback() {
            @Override
            public void onUISuccess(List<UserInfoBean> pList) {
                if (pList == null) return;
                userInfoList = pList;
                for (UserInfoBean user : pList) {
                    // A profile whose uid is an AI user and that carries a nonzero shadow uid is
                    // rewritten to the shadow uid before matching, so it can be recognised as
                    // either side of the chat.
                    if (user.getShadowUid() != 0 && SystemUtils.isAI(user.getUid())) {
                        user.setUid(user.getShadowUid());
                    }
                    if (user.getUid() == AccountUtil.getUid()) {
                        myUserInfo = user;
                    } else if (user.getUid() == targetUid) {
                        targetUserInfo = user;
                    }
                }
                // Rows are redrawn once the profiles are known.
                refreshAdapter();
            }

            @Override
            public void onResponseError(int code, String data, String msg) {
                retryCount++;
                // Counts across both error callbacks: failures 1 and 2 schedule another load after
                // 3000 ms, and failure 3 shows a toast and stops.
                if (retryCount < 3) {
                    YYTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadUserInfo();
                        }
                    }, 3000);
                } else {
                    TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.data_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Call call, Exception e, int networkResultType) {
                retryCount++;
                if (retryCount < 3) {
                    YYTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadUserInfo();
                        }
                    }, 3000);
                } else {
                    TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.check_network_and_retry), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addMessage(final ImMessageDBBean msg) {
        // Content type 2 is matched by tag: if that tag is already listed, the row is replaced in
        // place instead of being appended.
        if (msg.getContentType() == 2 &&
            findIndexByTag(msg.getTag()) >= 0) {
            updateMessage(msg);
            return;
        }
        // Every other message is deduplicated by client send time; a second message with the same
        // time is dropped with a warning.
        int index = findIndexBySendTime(msg.getClientSendTime());
        if (index >= 0) {
            MLog.warn("OfficialMessagePage", "this id of the message has bean added :%d", msg.getClientSendTime());
            return;
        }
        ChatMessageData model = new ChatMessageData(msg);
        messageList.add(model);
        adapter.notifyDataSetChanged();
        scrollToBottom(false);
    }

    public void addMessageModel(ChatMessageData message) {
        // Only tagged messages are deduplicated here, because findIndexByTag returns -1 for a null
        // or empty tag.
        int index = findIndexByTag(message.dbBean.getTag());
        if (index >= 0) {
            MLog.warn("OfficialMessagePage", "the tag of message has bean added :%s", message.dbBean.getTag());
            return;
        }
        messageList.add(message);
        // Only the appended row is announced, not a full refresh.
        adapter.notifyItemInserted(messageList.size() - 1);
        scrollToBottom(false);
    }

    public void updateMessage(ImMessageDBBean msg) {
        int index = -1;
        // Type 2 updates apply only when the message was sent to this page's target user and are
        // found by tag; all other types are found by client send time.
        if (msg.getContentType() == 2) {
            if (msg.getToUserId() == targetUid) {
                index = findIndexByTag(msg.getTag());
            } else {
                return;
            }
        } else {
            index = findIndexBySendTime(msg.getClientSendTime());
        }
        if (index > -1) {
            //找到了这条消息
            messageList.remove(index);
            ChatMessageData messageData = new ChatMessageData(msg);
            // Remove and re-insert at the same index keeps the message's position while wrapping
            // the new bean in a fresh ChatMessageData.
            messageList.add(index, messageData);
            adapter.notifyDataSetChanged();
        }
    }

    public void loadHistory() {
        // Passes this page so the listener can report back through the page's callbacks.
        actionListener.loadMessages(sessionId, this);
    }

    public void removeMessage(ChatMessageData message) {
        // Found with indexOf, so the match follows ChatMessageData equality; an absent message
        // leaves the list unchanged.
        int index = messageList.indexOf(message);
        if (index >= 0) {
            messageList.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Linear search that returns the first ChatMessageData with the same client send time, or -1;
     * items of other types are skipped.
     */
    private int findIndexBySendTime(long sendTime) {
        int index = -1;
        for (int i = 0; i < messageList.size(); i++) {
            IIMdata item = messageList.get(i);
            if (item instanceof ChatMessageData) {
                ChatMessageData qm = (ChatMessageData) item;
                if (qm.dbBean.getClientSendTime() == sendTime) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private int findIndexByTag(String tag) {
        // A null or empty tag never matches anything, so it returns -1 without scanning.
        if (tag != null && tag.length() > 0) {
            int index = -1;
            for (int i = 0; i < messageList.size(); i++) {
                IIMdata item = messageList.get(i);
                if (item instanceof ChatMessageData) {
                    ChatMessageData qm = (ChatMessageData) item;
                    if (tag.equals(qm.dbBean.getTag())) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        } else {
            return -1;
        }
    }

    /** The back key closes the emoticon panel when it is open; true when it did. */
    public boolean handleBackKey() {
        if (inputLayout != null && inputLayout.getEmoticonHandler().isEmoticonViewVisible()) {
            inputLayout.getEmoticonHandler().hideEmoticonView();
            clickView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Always false: this page has no paging of older messages.
     */
    public boolean isLoadingMore() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (keyboardListener !=  null) {
            KeyboardHelper.unwatchKeyboardStatus(this, keyboardListener);
        }

    }

    @Override
    public void onUsersLoaded(List<ChatMessageData> users) {
        boolean isSameData = false;
        if (users != null && users.size() > 0 && messageList.size() > 0) {
            ImMessageDBBean newLastMsg = users.get(users.size() - 1).dbBean;
            // The old list's last item is read as a ChatMessageData.
            ImMessageDBBean oldLastMsg = ((ChatMessageData) messageList.get(messageList.size() - 1)).dbBean;
            if (newLastMsg != null && oldLastMsg != null && (newLastMsg.getSendTime() == oldLastMsg.getSendTime())) {
                isSameData = true;
            }
        }

        messageList.clear();
        if (users != null) {
            messageList.addAll(users);
        }
        adapter.notifyDataSetChanged();

        if (!isSameData) {
            // 最后一条消息不同时才滚到底部
            scrollToBottom(false);
        }
    }

    @Override
    public void sendTextMessage(String content) {
        // Empty input is ignored. Input longer than 500 characters, for example 501, only shows a
        // toast and keeps the text in the box.
        if (TextUtils.isEmpty(content)) return;
        if (content.length() > 500) {
            ToastUtils.showToast(getContext(), ResourceUtils.getString(R.string.chat_text_too_long_tips), Toast.LENGTH_SHORT);
            return;
        }
        if (this.actionListener != null) {
            // Avatar and nick are passed as null while the target profile has not loaded yet.
            actionListener.sendTextMessage(content, targetUid, targetUserInfo == null ? null : targetUserInfo.getAvatar(), targetUserInfo == null ? null : targetUserInfo.getNick());
        }
        inputLayout.setInputText("");
        scrollToBottom(false);
    }

    @Override
    public void onInputCleared() {

    }

    @Override
    public void onInputTouched() {

    }

    @Override
    public void onInputClosed() {
        // Closes the keyboard and the panel and hides the overlay before telling the listener, so
        // the page is idle when the listener acts.
        inputLayout.getEmoticonHandler().hideSoftKeyboard();
        inputLayout.getEmoticonHandler().hideEmoticonView();
        clickView.setVisibility(View.GONE);
        if (this.actionListener != null) {
            actionListener.onInputClosed();
        }
    }

    private void scrollToBottom(boolean smooth) {
        // Nothing to do with an empty adapter; otherwise the target is the last row, itemCount -
        // 1.
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        scrollToPosition(adapter.getItemCount() - 1, smooth);
    }

    @Override
    public boolean isAutoSendEnabled() {
        // The input bar must not send on its own; text arrives through sendTextMessage.
        return false;
    }

    @Override
    public void onEmojiTabChanged() {

    }

    @Override
    public void onEmojiSelected(InteractiveEmojiData emoji) {

    }

    @Override
    public void onGifSelected(GifSet gif) {
        if (actionListener != null) {
            actionListener.sendGifMessage(gif);
        }
    }

    /**
     * Chooses among three cases by where the target row is relative to the visible rows. Above the
     * first visible row it jumps or smooth-scrolls there. Inside the visible range it scrolls by
     * that child's top offset, so the row lands at the top. Below the last visible row it scrolls
     * there and marks a pending retry. Example: rows 3 to 10 visible and target 7 gives child
     * index 7 - 3 = 4, and the list scrolls by that child's top.
     */
    private void scrollToPosition(int position, boolean smooth) {
        if (recyclerView == null) {
            return;
        }

        int firstVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (position < firstVisibleItemPosition) {
            if (smooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        } else if (position <= lastVisibleItemPosition) {
            int top = position - firstVisibleItemPosition;
            // Guards the child index against a layout that changed between reading the positions
            // and this lookup.
            if (top >= 0 && top < recyclerView.getChildCount()) {
                int y = recyclerView.getChildAt(top).getTop();
                if (smooth) {
                    recyclerView.smoothScrollBy(0, y);
                } else {
                    recyclerView.scrollBy(0, y);
                }
            }
        } else {
            if (smooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
            scrollPending = true;
            scrollTargetPosition = position;
        }
        // Posted after every call but acts only when a retry is pending. It then runs once more
        // without animation, and that run can land in the visible-range case and align the row
        // exactly.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (scrollPending) {
                    scrollPending = false;
                    scrollToPosition(scrollTargetPosition, false);
                }
            }
        }, 100);
    }

    /**
     * This page supplies no emoji list, custom panels, favourite or hot emoji handling: these
     * callbacks do nothing and the two factory methods return null.
     */
    @Override
    public void loadEmojiList(boolean inited, IFeatchEmojiListCallback callback) {

    }

    @Override
    public void setEmojiListCallback(IEmojiListCallback cb) {

    }

    @Override
    public View createEmojiPanelView(Context context) {
        return null;
    }

    @Override
    public WhatsAppStickerPanel createInputHandler(Context context) {
        return null;
    }

    @Override
    public void onKeyboardStateChanged(boolean show) {

    }

    @Override
    public void onPanelDismiss() {

    }

    @Override
    public void onFavorItemClick(@NotNull FavorItem item) {

    }

    @Override
    public void onHotEmojiClick(@NotNull HotEmojiItem item) {

    }


    @Override
    @Nullable
    public void onMoreClick() {

    }

    @Override
    public void beforeEmoticonShow() {

    }

    @Override
    public void beforeInputShow() {

    }

    @Override
    public void onEmoticonPanelShow(View emoticonView) {
        // When the keyboard is open the keyboard watcher already shows the overlay, so it is only
        // shown here for the panel alone.
        if (!keyboardShowing) {
            clickView.setVisibility(View.VISIBLE);
        }
        scrollToBottom(false);
    }

    @Override
    public void onEmoticonPanelHide(View emoticonView) {
        // Hides the overlay even if the keyboard is still open; the keyboard watcher shows it
        // again on its next report.
        clickView.setVisibility(View.GONE);
        scrollToBottom(false);
    }
}
