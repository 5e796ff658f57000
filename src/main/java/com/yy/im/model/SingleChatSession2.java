package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.im.R;
import com.yy.im.listener.RelationActionListener;

import java.util.List;

/**
 * The session of a one-to-one chat with another user, shown from its last message: the peer's
 * nick and avatar, the message as the summary, and one more unread for each new message from the
 * peer while their chat is not open.
 */
public class SingleChatSession2 extends PersonalChatSession<ImMessageDBBean> {
    /** A gift's message type (ImGiftParser): reserve1 holds the gift's icon, reserve2 its count. */
    private static final int MSG_TYPE_GIFT = 27;
    /** A game's result (GameMessageParser): the scores as JSON in content, its result line in reserve1. */
    private static final int MSG_TYPE_GAME_RESULT = 59;
    private String giftIcon;
    private int strategyType;
    private int newGuideStrategyType;
    private RelationActionListener relationListener;

    public SingleChatSession2(ImMessageDBBean lastMessage) {
        super(0, lastMessage);
    }

    @Override
    public void refreshData() {
        ImMessageDBBean message = getLastMessage();
        setSessionId(message.getSessionId());
        // The other side of the message: its receiver when this user sent it, else its sender.
        long peer = message.isSendByMe() ? message.getToUserId() : message.getUid();
        setUid(peer);
        setStatus(1);
        setTimestamp(message.getSendTime());
        if (message.getMsgType() == MSG_TYPE_GIFT) {
            // The summary names the gift count parsed from reserve2, not the content.
            bindGiftMessage(message.getReserve1(), StringUtils.safeParseInt(message.getReserve2()));
        } else if (message.getMsgType() == MSG_TYPE_GAME_RESULT) {
            // A game result shows its result line from reserve1, not the JSON scores held in
            // content.
            setSummary(message.getReserve1());
        } else {
            // A picture (contentType 2) shows the picture tag instead of its content.
            setSummary(message.getContentType() == 2 ? ResourceUtils.getString(R.string.img_tag) : message.getContent());
        }
        // This must come after setUid, since the profile is looked up by the uid set above.
        refreshUserInfo();
        ImService imService = ServiceManagerProxy.getService(ImService.class);
        // A message that comes in while its peer's chat is open is not counted as unread. Without
        // the service, no chat counts as open.
        boolean chatOpen = imService != null && imService.getCurrChatUid() == peer;
        // Counted only when it came from the peer, is unread and its chat is not open.
        countMessage(message.getSendTime(), !message.isSendByMe() && !message.isRead() && !chatOpen);
    }

    /** The other side's uid. */
    public long getTargetUid() {
        return getUid();
    }

    /** Shows a gift message (its icon and count) as the last message. */
    public void bindGiftMessage(String giftIcon, int giftCount) {
        this.giftIcon = giftIcon;
        setSummary(ResourceUtils.getString(R.string.summary_im_send_gift, String.valueOf(giftCount)));
    }

    /** The icon of the gift the last message sent; null when it sent none. */
    public String getGiftIcon() {
        return giftIcon;
    }

    public int getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(int strategyType) {
        this.strategyType = strategyType;
    }

    public int getNewGuideStrategyType() {
        return newGuideStrategyType;
    }

    public void setNewGuideStrategyType(int newGuideStrategyType) {
        this.newGuideStrategyType = newGuideStrategyType;
    }

    /**
     * Sets who hears of changes about the peer, and tells it at once what is known now: the
     * relation, whether the peer is blacklisted, and the peer's profile.
     */
    public void bindListener(RelationActionListener listener) {
        relationListener = listener;
        // A null listener still replaces the old one, so later profile answers reach no one.
        if (listener == null) {
            return;
        }
        // Each service may be missing; its part is then skipped and the listener hears nothing of
        // it.
        IRelationService relationService = ServiceManagerProxy.getService(IRelationService.class);
        if (relationService != null) {
            listener.onRelationInfoChanged(this, relationService.getRelationLocal(getUid()));
        }
        IBlacklistService blacklistService = ServiceManagerProxy.getService(IBlacklistService.class);
        if (blacklistService != null) {
            listener.onBlacklistChanged(this, blacklistService.isInBlacklist(getUid()));
        }
    }

    public RelationActionListener getRelationListener() {
        return relationListener;
    }

    /** Shows the peer's profile as kept; one asked for now is told to the listener when it comes. */
    private void refreshUserInfo() {
        IUserInfoService userInfoService = ServiceManagerProxy.getService(IUserInfoService.class);
        // The callback fires later with a fetched profile. It tells the listener only when the
        // nick is non-empty and differs from the title shown at that time, so an unchanged nick
        // causes no update.
        UserInfoBean user = userInfoService != null ? userInfoService.getUserInfo(getUid(), new OnProfileListCallback() {
            @Override
            public void onUISuccess(List<UserInfoBean> list) {
                // An empty answer list counts as no profile.
                UserInfoBean answer = list.isEmpty() ? null : list.get(0);
                if (answer != null && relationListener != null && StringUtils.isNotEmpty(answer.getNick())
                        && !answer.getNick().equals(getTitle())) {
                    UserInfoKS ks = new UserInfoKS();
                    ks.update(answer);
                    relationListener.onUserInfoChanged(SingleChatSession2.this, ks);
                }
            }
        }) : null;
        // Without a kept nick the title falls back to the uid as text: uid 12345 shows "12345".
        if (user != null && StringUtils.isNotEmpty(user.getNick())) {
            setTitle(user.getNick());
        } else {
            setTitle(String.valueOf(getUid()));
        }
        // A missing profile or avatar gives an empty url, never null.
        setAvatarUrl(user != null && user.getAvatar() != null ? user.getAvatar() : "");
    }
}
