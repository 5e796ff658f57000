/*
 * Turns an IM payload into a floating notification toast instead of a chat message, so parse
 * always returns null. The payload JSON is read into FloatingPayload and ToastContent by Gson
 * field mapping. A valid payload is handed to the main thread, where showFloatNotify copies the
 * toast fields into a NotifyPushToastInfo. It then puts that into a Bundle under
 * "base_toast_info_type" and dispatches it as MSG_SHOW_NOTIFY_TOAST. Payloads that fail to parse,
 * or that lack a "floating" object, are logged and produce nothing.
 */
package com.yy.im.parse.item;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.yy.appbase.notify.NotifyPushToastInfo;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import java.util.ArrayList;
import java.util.List;

/**
 * @function im悬浮窗解析
 */
public class FloatingNotifyParser extends MsgParser {

    /**
     * Callback supplied at construction; it is stored but not read anywhere in this parser.
     */
    private ImMsgCallback parseContext;

    public FloatingNotifyParser(ImMsgCallback parseContext) {
        this.parseContext = parseContext;
    }


    @Override
    @Nullable
    public MessageBuilder parse(final MsgData item) {
        // The raw item is logged only when the log level is below debug, so release builds skip
        // building the message string.
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug("MsgInnerFloating", "MsgInnerImGift item: %s", item);
        }
        // A null result means the JSON failed to parse, and the message is then silently dropped
        // apart from the error log.
        final FloatingPayload payload = parsePayload(item.getMsg());
        if (payload != null) {
            // The toast is built and dispatched on the main thread, while parse itself returns
            // right away.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showFloatNotify(payload);
                }
            });
        }
        // Null tells the caller there is no chat message to store; the only effect of this parser
        // is the posted toast.
        return null;
    }

    /**
     * Any exception from the JSON mapping is caught and logged here, so malformed input yields
     * null rather than propagating out of parse.
     */
    private FloatingPayload parsePayload(String msg) {
        try {
            return JsonParser.parseJsonObject(msg, FloatingPayload.class);
        } catch (Exception e) {
            MLog.error("MsgInnerFloating", e);
        }
        return null;
    }

    /**
     * Runs on the main thread. Both outer and inner objects must be present; a payload with no
     * "floating" key stops here with an error log.
     */
    private void showFloatNotify(@NonNull FloatingPayload payload) {
        if (payload.floating == null) {
            MLog.error("MsgInnerFloating", "showFloatNotify floating is null ");
            return;
        }
        final ToastContent toast = payload.floating;
        // A pooled Message is taken from the Android pool instead of being allocated; its data
        // Bundle carries the serializable toast info.
        final Message message = Message.obtain();
        message.what = BaseMsgDef.MSG_SHOW_NOTIFY_TOAST;
        NotifyPushToastInfo toastInfo = new NotifyPushToastInfo();
        // The server's "androidBlackList" strings become integer window ids on which the toast is
        // suppressed.
        toastInfo.addShieldWindow(parseBlackList(payload.floating.blackList));
        // Jump and push type are both fixed at 10000 for every floating toast. Only the URI,
        // texts, icon and source vary per payload.
        toastInfo.setJumpType(10000);
        toastInfo.setPushType(10000);
        toastInfo.setJumpUri(toast.jumpUri);
        toastInfo.setImgUrl(toast.iconUrl);
        toastInfo.setPushTittle(toast.title);
        toastInfo.setPushContent(toast.desc);
        toastInfo.setButtonText(toast.rightBtnText);
        // Source is a primitive int, so a payload without "source" passes 0.
        toastInfo.setSource(payload.source);
        Bundle bundle = new Bundle();
        // The receiver reads the toast info back from this Bundle key.
        bundle.putSerializable("base_toast_info_type", toastInfo);
        message.setData(bundle);
        MsgDispatcher.getInstance().sendMessage(message);
    }

    /**
     * Keeps only entries that parse to a positive int; for example ["101", "0", "-3"] gives [101].
     * An empty input gives an empty list, never null.
     */
    private List<Integer> parseBlackList(List<String> list) {
        List<Integer> dstList = new ArrayList<>();
        if (!FP.empty(list)) {
            for (String s : list) {
                int v = StringUtils.parseInt(s);
                if (v > 0) {
                    dstList.add(v);
                }
            }
        }
        return dstList;
    }

    /**
     * Inner "floating" object of the payload. Each field is filled by Gson from the JSON key named
     * in its annotation.
     */
    private static class ToastContent {
        @SerializedName("iconUrl")
        String iconUrl;
        @SerializedName("title")
        String title;
        @SerializedName("desc")
        String desc;
        @SerializedName("righBtnTxt") //后台写的righBtnTxt
        String rightBtnText;
        @SerializedName("jumpUri")
        String jumpUri;
        /**
         * Raw string ids, converted to ints by parseBlackList before use.
         */
        @SerializedName("androidBlackList")
        List<String> blackList;
    }

    /**
     * Top-level payload shape: the toast content plus an integer source tag.
     */
    private static class FloatingPayload {
        @SerializedName("floating")
        ToastContent floating;
        @SerializedName("source")
        int source;
    }

}
