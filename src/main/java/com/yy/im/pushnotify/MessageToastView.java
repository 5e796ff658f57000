/*
 * Builds one toast from layout_message_toast and fills it through one of three setters:
 * setMessageData or setMatchData for typed message toasts, or setPushToastInfo for push toasts.
 * The four clickable areas share onClick. It sends a push toast's tap to onPushToastClick;
 * otherwise it switches on mType and takes room ids, tokens and urls from the extras map.
 * setExtras and setBbsDetailParams must run before a tap for those types to carry their data. The
 * view listener hears attach, touch phases and dismiss requests; the view does not remove itself.
 */
package com.yy.im.pushnotify;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.notify.NotifyPushToastInfo;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.game.service.bean.GameContextDef;
import com.yy.im.R;
import com.yy.im.model.BbsDetailParams;

import java.util.Map;

/**
 * The in-app toast: an avatar, a title, a text and an action button. A message toast's tap does
 * what its type says through IToastActionCallback; a push toast reports the tapped view's id.
 * Touches and dismissal go to IToastViewListener.
 */
public class MessageToastView extends FrameLayout {
    /**
     * When this is null, every tap is ignored.
     */
    private final IToastActionCallback mCallback;
    private final GameMessageModel mGameMessage;
    private final ImageView mAvatar;
    private final ImageView mOtherAvatar;
    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mInviteTag;
    private final TextView mAction;
    private IToastViewListener mViewListener;
    private Map<String, Object> mExtras;
    private BbsDetailParams mBbsDetailParams;
    /**
     * Once this is set, it takes over every tap, whatever mType is.
     */
    private NotifyPushToastInfo mPushInfo;
    /**
     * It stays -1 until a message or match setter runs. onClick's default branch then does
     * nothing.
     */
    private int mType = -1;

    public MessageToastView(Context context, IToastActionCallback callback, GameMessageModel gameMessage) {
        super(context);
        mCallback = callback;
        mGameMessage = gameMessage;
        LayoutInflater.from(context).inflate(R.layout.layout_message_toast, this, true);
        mAvatar = findViewById(R.id.iv_toast_avatar);
        mOtherAvatar = findViewById(R.id.iv_toast_other_avatar);
        mTitle = findViewById(R.id.tv_toast_title);
        mContent = findViewById(R.id.tv_toast_content);
        mInviteTag = findViewById(R.id.tv_toast_invite_tag);
        mAction = findViewById(R.id.tv_im_toast_action);
        OnClickListener click = this::onClick;
        // All four areas go to the same handler. Only a push toast tells them apart, by the view
        // id it passes on.
        for (int id : new int[]{R.id.content_layout, R.id.layout_normal, R.id.toast_action_container, R.id.tv_im_toast_action}) {
            findViewById(id).setOnClickListener(click);
        }
    }

    public void setViewListener(IToastViewListener listener) {
        mViewListener = listener;
    }

    public void setExtras(Map<String, Object> extras) {
        mExtras = extras;
    }

    public void setBbsDetailParams(BbsDetailParams params) {
        mBbsDetailParams = params;
    }

    /** A message toast of type: the sender's nick and avatar and the text. */
    public void setMessageData(int type, CharSequence content, String nick, String avatar, int sex) {
        mType = type;
        // Type 17 ignores the given nick and content and shows the fixed interest-label title and
        // tip.
        if (type == 17) {
            nick = ResourceUtils.getString(R.string.title_push_interest_label);
            content = ResourceUtils.getString(R.string.tips_push_interest_label);
        }
        mTitle.setText(nick);
        mContent.setText(content);
        ImageLoader.loadImage(mAvatar, avatar);
        // The button label comes from actionText for the same type that onClick later switches on.
        mAction.setText(actionText(type));
    }

    /** A match toast: both users' avatars and whom the user matched with. */
    public void setMatchData(int type, String nick, String myAvatar, String otherAvatar, int mySex, int otherSex) {
        mType = type;
        mTitle.setText(nick);
        mContent.setText(ResourceUtils.getString(R.string.tips_push_match_success, nick));
        ImageLoader.loadImage(mAvatar, myAvatar);
        // The second avatar is made visible only here; the other setters leave its visibility as
        // the layout sets it.
        mOtherAvatar.setVisibility(VISIBLE);
        ImageLoader.loadImage(mOtherAvatar, otherAvatar);
        mAction.setText(actionText(type));
    }

    /** A push toast: its title, text, picture and button. */
    public void setPushToastInfo(NotifyPushToastInfo info) {
        mPushInfo = info;
        mTitle.setText(info.getPushTittle());
        mContent.setText(info.getPushContent());
        ImageLoader.loadImage(mAvatar, info.getImgUrl());
        mAction.setText(info.getButtonText());
        // A null or empty button text hides the button.
        mAction.setVisibility(info.getButtonText() == null || info.getButtonText().isEmpty() ? GONE : VISIBLE);
    }

    /** The sender invited the user to the app. */
    public void showInviterStyle() {
        mInviteTag.setText(R.string.tag_push_inviter);
        mInviteTag.setVisibility(VISIBLE);
    }

    /** The user invited the sender to the app, or neither. */
    public void showInviteeStyle() {
        mInviteTag.setText(R.string.tag_push_invitee);
        mInviteTag.setVisibility(VISIBLE);
    }

    /** Asks the listener to take the toast away. */
    public void dismiss() {
        // With no listener set, the call does nothing.
        if (mViewListener != null) {
            mViewListener.onDismiss(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on each attach, so a toast added again reports being shown again.
        if (mViewListener != null) {
            mViewListener.onToastShown();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mViewListener != null) {
            // Only down, up and cancel are reported; moves are not. The event is still dispatched
            // as usual and its result returned unchanged.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mViewListener.onTouchDown(this);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                mViewListener.onTouchUp(this);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mViewListener.onTouchCancel(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a type to a button label. For example, 9 and 10 both give join, while 13 to 16, -1 and
     * any unlisted type fall to view.
     */
    private static int actionText(int type) {
        switch (type) {
            case 0:
                return R.string.btn_push_toast_accept;
            case 2:
            case 5:
                return R.string.btn_push_toast_chat;
            case 6:
            case 9:
            case 10:
                return R.string.btn_push_toast_join;
            case 11:
                return R.string.btn_push_toast_play;
            case 12:
                return R.string.btn_push_toast_go;
            case 17:
                return R.string.btn_push_toast_choose;
            default:
                return R.string.btn_push_toast_view;
        }
    }

    /**
     * An absent map, a missing key or a null value gives an empty string; any other value goes
     * through String.valueOf.
     */
    private String extra(String key) {
        Object value = mExtras == null ? null : mExtras.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private void onClick(View v) {
        if (mCallback == null) {
            return;
        }
        // Push toasts skip the type switch entirely.
        if (mPushInfo != null) {
            mCallback.onPushToastClick(mPushInfo, v.getId());
            return;
        }
        switch (mType) {
            case 0:
                mCallback.onStartGame(mGameMessage);
                break;
            // Type 2 opens the IM room with action 2, and type 5 with action 1.
            case 2:
                mCallback.onOpenImRoom(2);
                break;
            case 5:
                mCallback.onOpenImRoom(1);
                break;
            case 6: {
                // fromUid is passed only when it is stored as a Long. Any other value, such as an
                // Integer, gives 0.
                Object fromUid = mExtras == null ? null : mExtras.get("fromUid");
                mCallback.onJoinChatRoom(extra("roomId"), extra("roomToken"),
                        fromUid instanceof Long ? (Long) fromUid : 0L, extra("gid"));
                break;
            }
            case 9:
            case 10:
                // mType, 9 or 10, is passed on as the room source.
                mCallback.onEnterChannel(extra("roomId"), extra("roomToken"), mType);
                break;
            case 11:
                mCallback.onPlayDeepLinkGame(GameContextDef.JoinFrom.FROM_DEEP_LINK);
                break;
            case 12:
                mCallback.onGotoGameTab();
                break;
            // Types 13 to 17 dismiss the toast after acting. The earlier types do not dismiss
            // here.
            case 13:
                openBbsDetail();
                dismiss();
                break;
            case 14:
                mCallback.onOpenUrl(extra("url"));
                dismiss();
                break;
            case 15:
            case 16:
                mCallback.onOpenDeeplink(extra("url"));
                dismiss();
                break;
            case 17:
                mCallback.onChooseInterestLabel();
                dismiss();
                break;
            default:
                break;
        }
    }

    /** Opens the notice's post (or its parent post, for a comment) in the BBS module. */
    private void openBbsDetail() {
        if (mBbsDetailParams == null) {
            return;
        }
        // A non-empty ppostId wins over postId. For example, a ppostId of "" and a postId of "p1"
        // opens p1.
        String postId = mBbsDetailParams.ppostId != null && !mBbsDetailParams.ppostId.isEmpty()
                ? mBbsDetailParams.ppostId : mBbsDetailParams.postId;
        Message msg = Message.obtain();
        msg.what = AppbaseMsgDef.BBSMsgDef.OPEN_POST_DETAIL;
        Bundle bundle = new Bundle();
        bundle.putString("bbs_post_detail_postid", postId);
        bundle.putInt("bbs_post_detail_from", 13);
        msg.setData(bundle);
        // The post is opened by whichever handler takes OPEN_POST_DETAIL from the global
        // dispatcher.
        MsgDispatcher.getInstance().sendMessage(msg);
    }

    /** What a tap on a toast does, by type; the controller carries it out. */
    public interface IToastActionCallback {
        /**
         * targetId is the id of the tapped area, one of the four clickable views.
         */
        void onPushToastClick(NotifyPushToastInfo toastInfo, int targetId);

        void onStartGame(GameMessageModel gameMessage);

        /**
         * Receives 2 for a type 2 toast and 1 for type 5.
         */
        void onOpenImRoom(int action);

        void onJoinChatRoom(String roomId, String roomToken, long fromUid, String gid);

        /**
         * roomSource receives the toast's type, 9 or 10.
         */
        void onEnterChannel(String channelId, String roomToken, int roomSource);

        void onPlayDeepLinkGame(GameContextDef.JoinFrom joinFrom);

        void onGotoGameTab();

        void onOpenUrl(String jumpUrl);

        void onOpenDeeplink(String deeplink);

        void onChooseInterestLabel();
    }

    /** The toast's showing, touches and dismissal. */
    public interface IToastViewListener {
        void onToastShown();

        /**
         * Called from dismiss(), which onClick runs after taps of types 13 to 17.
         */
        void onDismiss(MessageToastView view);

        void onTouchUp(MessageToastView view);

        void onTouchDown(MessageToastView view);

        void onTouchCancel(MessageToastView view);
    }
}
