package com.yy.im.session.bean;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.appbase.data.oas.OfficialAccountsMsgDb;
import com.yy.im.session.presenter.ChatSessionManager;

import net.ihago.base.api.subaccount.SAType;

import java.util.List;

/**
 * Turns an official-account notice into the message its session row is built from: msgType 45,
 * the sub-account type in reserveInt1, the sub-account id in reserve1, the jump union id in
 * reserve5 (a game account's game, which GamePublicSessionPresenter reads there; else the id), its name and icon in reserve2 and reserve3, and the notice's first message as the
 * content (also in reserve4), its id in extra and its link as the jump url (jump type 2: the
 * account's window).
 */
public class SessionBeanConverter {

    public static ImMessageDBBean toMessageBean(OfficialAccountBean bean) {
        ImMessageDBBean message = new ImMessageDBBean();
        message.setSessionId(bean.getSessionId());
        message.setSendTime(bean.getSendTime());
        // The client send time equals the send time, since the notice carries only one time.
        message.setClientSendTime(bean.getSendTime());
        message.setUid(bean.getUid());
        message.setSendByMe(false);
        message.setRead(false);
        message.setSerial(bean.getSeq());
        message.setMsgType(45);
        OfficialAccountsDb account = bean.getOfficialAccountsDb();
        if (account != null) {
            message.setReserveInt1(account.getSaType());
            message.setReserve1(account.getSaid());
            // Only a game account stores its game here. gameOf gives "" for an account the user is
            // not known to follow, so reserve5 may be empty.
            message.setReserve5(account.getSaType() == SAType.GAME.getValue() ? gameOf(account.getSaid()) : account.getSaid());
            message.setReserve2(account.getName());
            message.setReserve3(account.getAvatar());
            List<OfficialAccountsMsgDb> msgs = account.getMsgs();
            // With no messages, the content, reserve4, extra and jump fields stay unset.
            if (!msgs.isEmpty()) {
                OfficialAccountsMsgDb first = msgs.get(0);
                // A null or empty title falls back to the content, which may itself be null.
                String text = first.getTitle() != null && !first.getTitle().isEmpty()
                        ? first.getTitle() : first.getContent();
                message.setContent(text);
                message.setReserve4(text);
                message.setExtra(first.getMsgId());
                message.setJumpUrl(first.getJumpUrl());
                message.setJumpType(2);
            }
        }
        return message;
    }

    /**
     * The game a game account stands for (its owner id), from the accounts the user follows as
     * the backend last gave them; "" when the account is not among them.
     */
    private static String gameOf(String said) {
        return ChatSessionManager.gameOf(said);
    }

    /** The same as toMessageBean. */
    public static ImMessageDBBean toImMessage(OfficialAccountBean bean) {
        return toMessageBean(bean);
    }
}
