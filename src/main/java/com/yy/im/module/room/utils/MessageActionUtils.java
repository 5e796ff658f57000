package com.yy.im.module.room.utils;

import android.view.View;

import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.im.R;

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
        new DialogLinkManager(anchor.getContext()).showCommonPopupDialog(items, true, true);
    }
}
