/*
 * Handles an image-violation notice in two independent steps. First, it marks stored image
 * messages whose content matches the reported URL as violating and broadcasts each change. Second,
 * it forwards the push source and display-front flag from the push payload to the callback. parse
 * returns an empty builder with no fields set, whether or not either step ran. The marking happens
 * inside the callback given to getAll.
 */
package com.yy.im.parse.item;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.service.IDBService;
import com.yy.base.logger.MLog;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.R;
import com.yy.im.ImNotifyConst;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 图片违规提示
 */
public class IllegalImageNotifyItem extends MsgParser {
    /**
     * Supplies the service manager for the database lookup and receives the onMsgReceived call.
     */
    private ImMsgCallback context;

    public IllegalImageNotifyItem(ImMsgCallback context) {
        this.context = context;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        MessageBuilder builder = MessageBuilder.newInstance();

        // A missing "notify" object skips only the marking step; the push payload is still
        // processed.
        JSONObject notify = msgObj.optJSONObject("notify");
        if (notify != null) {
            notifyIllegalImage(notify.optString("illegal_image"), notify.optString("violating_tips"));
        }

        String pushPayload = item.getPushPayload();
        // With an empty or missing push payload, onMsgReceived is not called at all.
        if (!TextUtils.isEmpty(pushPayload)) {
            try {
                JSONObject jsonObject = JsonParser.obtainJSONObject(pushPayload);
                String pushSource = jsonObject.optString("push_source");
                // When "display_front" is absent, false is passed.
                if (jsonObject.has("display_front")) {
                    final boolean displayFront = jsonObject.optBoolean("display_front");
                    context.onMsgReceived(item, pushSource, displayFront);
                } else {
                    context.onMsgReceived(item, pushSource, false);
                }
            } catch (JSONException e) {
                MLog.error("MsgInnerImImgIllegalNotify", e);
            }
        }
        return builder;
    }

    /**
     * Scans every message in the current user's message box and flags the image message whose
     * content equals imgUrl.
     */
    private void notifyIllegalImage(String imgUrl, String violatingTips) {
        // An empty URL has nothing to match, so no database work is done.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        // Server-supplied text takes priority; the bundled string is used only when it is empty.
        if (TextUtils.isEmpty(violatingTips)) {
            violatingTips = ResourceUtils.getString(R.string.tips_im_img_violating);//默认提示
        }

        final MyBox<ImMessageDBBean> objBox =
                ((IDBService) context.getServiceManager().getService(IDBService.class)).boxForCurUser(ImMessageDBBean.class);
        // If no box is available for the current user, the notice is dropped.
        if (objBox == null) {
            return;
        }
        final String finalViolatingTips = violatingTips;
        objBox.getAll((list) -> {
            if (list == null || list.size() <= 0) {
                return;
            }
            for (ImMessageDBBean entity : list) {
                // Content type 2 combined with message type 0 is what this code treats as an image
                // message.
                if (entity.getContentType() == 2
                        && entity.getMsgType() == 0) {//是图片消息
                    //找到图片消息
                    String url = entity.getContent();
                    // Entries already at status 3 are skipped, so the same illegal_image sent
                    // twice updates the row and notifies only once.
                    if (entity.getStatus() != 3
                            && StringUtils.equal(imgUrl, url)) {
                        entity.setStatus(3);//设置为消息违规
                        entity.setViolatingMsg(finalViolatingTips);//设置违规文案
                        // Each matching row is saved and then announced with the updated entity as
                        // payload. Several messages with the same URL therefore give several
                        // notifications.
                        objBox.updateItem(entity, false);
                        Notification notif = Notification
                                .obtain(ImNotifyConst.notifIdImgViolating, entity);
                        NotificationCenter.getGlobalInstance().notify(notif);
                    }
                }
            }

        });

    }
}
