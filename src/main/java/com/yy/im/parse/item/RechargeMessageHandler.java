/*
 * Converts a recharge receipt push into a chat record. Order fields come from the "recharge"
 * object in the top-level JSON, and its "expand" string can override two of them. A source
 * currency symbol makes the unit price replace the amount, and a real pay channel replaces
 * pay_channel. The content is a fixed localized receipt tip. Because every field is set in one
 * chain at the end, an exception while reading leaves the builder empty.
 */
package com.yy.im.parse.item;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.yy.base.logger.MLog;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.R;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:处理充值消息 </p>
 *
 */
public class RechargeMessageHandler extends MsgParser {

    private ImMsgCallback context;

    public RechargeMessageHandler(ImMsgCallback context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MessageBuilder parse(MsgData msgData) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(msgData.getMsg());
        JSONObject topJo = pair.first;
        JSONObject jo = pair.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        // A null top-level object returns the empty builder.
        if (null != topJo) {
            try {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("MsgInnerRecharge", "parseMsg msgJson=%s", topJo);
                }
                JSONObject rechargeJo = topJo.optJSONObject("recharge");
                String pushSource = null;
                String content = "";

                String payload = msgData.getPushPayload();

                try {
                    JSONObject payloadObj = JsonParser.obtainJSONObject(payload);
                    //标识消息类型
                    pushSource = payloadObj.optString("push_source");
                } catch (JSONException e) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("MsgInnerRecharge", "parseMsg %s", e);
                    }
                }
                // A missing "recharge" object leaves rechargeJo null; the resulting exception is
                // caught by the outer catch and the builder stays empty.
                String rechargeOrderId = rechargeJo.optString("order_id");
                String payChannel = rechargeJo.optString("pay_channel");
                int rechargePayState = rechargeJo.optInt("status");
                Double rechargePrice;
                // Both amounts default to 0; the currency amount is later cut to an int, so 99.9
                // becomes 99 diamonds.
                Double rechargeAmount = rechargeJo.optDouble("currency_amount", 0d);
                Double origPrice = rechargeJo.optDouble("amount", 0d);
                long orderTime = rechargeJo.optLong("create_time", 0);
                long orderFinishTime = rechargeJo.optLong("finish_time", 0);
                int currencyType = rechargeJo.optInt("currency_type", 0);
                boolean isShowAmount = rechargeJo.optBoolean("is_show_amount", false);
                String expandStr = rechargeJo.optString("expand", "");
                JSONObject expandJo;
                Double unitPrice = 0d;
                String currencySymbol = "";
                String realPayChannel = "";

                // If expand cannot be parsed, unitPrice, symbol and real channel keep their
                // defaults, so the plain amount and pay_channel are used.
                try {
                    expandJo = JsonParser.obtainJSONObject(expandStr);
                    unitPrice = expandJo.optDouble("unitPrice", 0d);
                    currencySymbol = expandJo.optString("srcCurrencySymbol", "");
                    realPayChannel = expandJo.optString("realPayChannel", "");
                } catch (JSONException e) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("MsgInnerRecharge", "expandJSONObject %s", e);
                    }
                }
                // With amount 6.0 and expand holding unitPrice 0.99 and symbol "$", the price is
                // 0.99; with no symbol it stays 6.0.
                rechargePrice = TextUtils.isEmpty(currencySymbol) ? origPrice : unitPrice;
                payChannel = TextUtils.isEmpty(realPayChannel) ? payChannel : realPayChannel;

                // The sender uid is used for both uid and toUserId, reverseInt1 is the fixed value
                // 2, and reverse1 holds the show-amount flag as the string "true" or "false".
                builder.uid(msgData.getFromUid())
                        .sessionId(msgData.getSessionId())
                        .msgType(26)
                        .contentType(1)
                        .chatType(1)
                        .status(0)
                        .clientSendTime(msgData.getSendTime())
                        .toUserId(msgData.getFromUid())
                        .orderDiamondNum(rechargeAmount.intValue())
                        .orderState(rechargePayState)
                        .sendTime(msgData.getSendTime())
                        .orderCurrencySymbol(currencySymbol)
                        .content(String.format(ResourceUtils.getString(R.string.short_tip_recharge_receipt)))
                        .rechargeOrderId(rechargeOrderId)
                        .rechargePrice(rechargePrice)
                        .orderTime(orderTime)
                        .channelId(payChannel)
                        .reverseInt1(2)
                        .reverse1(isShowAmount + "");
            } catch (Exception e) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("MsgInnerRecharge", "parseMsg %s", e);
                }
            }
        }
        return builder;
    }

}
