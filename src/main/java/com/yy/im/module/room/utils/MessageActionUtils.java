package com.yy.im.module.room.utils;

import android.view.View;

import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.List;

/** Actions on the chat's messages. */
public class MessageActionUtils {

    /**
     * The actions on a message (as an order's details): a menu at anchor whose item copies text,
     * for the user to hand to support.
     */
    public static void showMessageActions(View anchor, final String text, String id) {
        List<ButtonItem> items = new ArrayList<>();
        items.add(new ButtonItem(anchor.getContext().getString(R.string.im_menu_copy), () -> {
            SystemUtils.setClipboardTextToSystem(text);
            ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.tips_copied);
        }));
        // The menu has just the copy item.
        new DialogLinkManager(anchor.getContext()).showCommonPopupDialog(items, true, true);
    }

    /** A long press on a message: the menu that copies its text. */
    public static void handleMessageLongClick(View view, ChatMessageData data) {
        if (view == null || data == null || data.message == null) {
            return;
        }
        // A null content is passed on as it is.
        showMessageActions(view, data.message.getContent(), String.valueOf(data.message.getMsgId()));
    }

    /** Follows a message's link (tapped where from says). */
    public static void handleJump(String url, String from) {
        // Only from is logged, not the url.
        MLog.info("MessageActionUtils", "jump from %s", from);
        handleOpenUrl(url);
    }

    /** Follows url in the app. */
    public static void handleOpenUrl(String url) {
        // A null or empty url, or no uri service, does nothing without notice.
        if (url == null || url.isEmpty()) {
            return;
        }
        IYYUriService uriService = ServiceManagerProxy.getService(IYYUriService.class);
        if (uriService != null) {
            uriService.handleUriString(url);
        }
    }

    /** The page's menu: the official pages have none of their own. */
    public static void handleMenuClick() {
        // Only logged.
        MLog.info("MessageActionUtils", "menu click");
    }

    /** A tap on a user: the official pages open no profile. */
    public static void handleUserClick(Long uid) {
        // Only logged.
        MLog.info("MessageActionUtils", "user click %s", uid);
    }

    /** Copies text to the clipboard. */
    public static void handleCopyText(String text) {
        // Only null is skipped; an empty text is still copied and the toast shows.
        if (text == null) {
            return;
        }
        SystemUtils.setClipboardTextToSystem(text);
        ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.tips_copied);
    }

    /** A tap on an official message: its link is followed. */
    public static void handleMessageClick(View view, ChatMessageData data) {
        if (data == null || data.message == null) {
            return;
        }
        // Tracked before opening. An empty or null url is neither tracked nor opened.
        trackJumpUrl(data.message.getJumpUrl());
        handleOpenUrl(data.message.getJumpUrl());
    }

    /** The official page's photo button was used. */
    public static void pickPhotoAction() {
        track("official_pick_photo");
    }

    public static void track(String eventId) {
        // All these reports share one event id and are told apart by function_id.
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035545").put("function_id", eventId));
    }

    public static void trackWithExtra(String eventId, String extra) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035545").put("function_id", eventId).put("extra", extra));
    }

    public static void trackJumpUrl(String url) {
        if (url != null && !url.isEmpty()) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035545").put("function_id", "jump").put("jump_url", url));
        }
    }

    public static void reportUid(Long uid) {
        // String.valueOf on a null uid reports "null".
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035545").put("function_id", "user_click")
                .put("act_uid", String.valueOf(uid)));
    }
}
