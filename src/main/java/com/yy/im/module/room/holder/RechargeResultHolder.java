/*
 * Renders a chat item that sums up one recharge order from an ImMessageDBBean: a status line, the
 * order id and the optional gp order id, time, goods, the amount with its currency symbol, the pay
 * channel and a bottom row. updateItem is the single entry point, and setData forwards to it. It
 * stores the order id, status, amount and time strings in fields, and the feedback click handler
 * later joins them into the text it passes to MessageActionUtils. Every status helper branches on
 * reserveInt1: 2 selects one set of order-state codes and any other value selects the legacy set,
 * so both branches of each helper must be changed together. The amount formatter is cached per
 * country and rebuilt when the account country changes.
 */
package com.yy.im.module.room.holder;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.ColorUtils;
import com.yy.base.utils.DateUtils;
import com.yy.base.utils.FontUtils;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.xml.CommonUtils;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.utils.MessageActionUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

/**
 * 充值结果消息
 */
public class RechargeResultHolder extends ChatBaseHolder {

    private static String TAG = "ChatRechargeResultHolder";
    /**
     * Last bound item, read by updateRechargeNumberVisibility, which does nothing while it is
     * null.
     */
    ChatMessageData message;
    private YYTextView payResultView, rechargeNumberView, orderTypeView, orderIdView, gpOrderIdView,
            timeView, feedbackView, orderStatusView, goodsView, payChannelView, titlePayChannelView, payAgainView;
    /**
     * Written by updateItem and read only when the feedback view is clicked, so the copied text
     * reflects the most recent bind. country is the country the cached decimalFormat was built
     * for.
     */
    private String gpOrderIdText, orderIdText, statusText, orderTimeText, paymentAmountText, country;

    /**
     * Built lazily in formatAmount and reused across binds until AccountUtil.realCountry() differs
     * from country.
     */
    private DecimalFormat decimalFormat;

    /**
     * Views are looked up once per holder. The listeners installed here read the fields when
     * clicked rather than at construction, so they stay correct as the holder is rebound.
     */
    public RechargeResultHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        payResultView = itemView.findViewById(R.id.tv_pay_result);
        rechargeNumberView = itemView.findViewById(R.id.tv_recharge_number);
        orderTypeView = itemView.findViewById(R.id.tv_order_type);
        orderIdView = itemView.findViewById(R.id.tv_order_id);
        gpOrderIdView = itemView.findViewById(R.id.tv_gp_order_id);
        timeView = itemView.findViewById(R.id.tv_time);
        feedbackView = itemView.findViewById(R.id.tv_feedback);
        orderStatusView = itemView.findViewById(R.id.tv_order_status);
        goodsView = itemView.findViewById(R.id.tv_goods);
        payChannelView = itemView.findViewById(R.id.tv_pay_channel);
        titlePayChannelView = itemView.findViewById(R.id.tv_title_pay_channel);
        payAgainView = itemView.findViewById(R.id.tv_pay_again);

        // Pay-again asks for the recharge window. updateBottomLayoutLegacy shows this view only
        // for legacy state 10.
        payAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRechargeWindow();
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds four "label: value" lines (order id, status, amount, time) from the
                // fields. Before the first bind those fields are null, and string concatenation
                // prints them as the text null.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(ResourceUtils.getString(R.string.short_tip_order_id) + ": ");
                // The gp order id is preferred when non-empty, otherwise the plain order id is
                // used, both here and as the last argument of showMessageActions.
                stringBuffer.append((StringUtils.isEmpty(gpOrderIdText) ? orderIdText : gpOrderIdText) + "\n");
                stringBuffer.append(ResourceUtils.getString(R.string.short_tip_order_state) + ": ");
                stringBuffer.append(statusText + "\n");
                stringBuffer.append(ResourceUtils.getString(R.string.short_tip_payment_amount) + ": ");
                stringBuffer.append(paymentAmountText + "\n");
                stringBuffer.append(ResourceUtils.getString(R.string.short_tip_order_time) + ": ");
                stringBuffer.append(orderTimeText);

                MessageActionUtils.showMessageActions(v, stringBuffer.toString(), StringUtils.isEmpty(gpOrderIdText) ? orderIdText : gpOrderIdText);

            }
        });

        FontUtils.setFontType(rechargeNumberView, FontUtils.getTypeFace(FontUtils.FontType.DINMittelschriftAlternate));
    }

    /**
     * Requests the recharge window through MsgDispatcher, using SHOW_WINDOW_RECHARGE as the
     * message code and carrying the fromType value in the message Bundle.
     */
    private void showRechargeWindow() {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", 107);
        msg.setData(bundle);
        msg.what = AppbaseMsgDef.SHOW_WINDOW_RECHARGE;
        MsgDispatcher.getInstance().sendMessage(msg);
    }

    /**
     * Adapter factory. Each holder inflates item_recharge_result_msg with attachToRoot false, as
     * RecyclerView requires for item views.
     */
    public static BaseItemBinder<ChatMessageData, RechargeResultHolder> createBinder(IMvpContext context) {
        return new BaseItemBinder<ChatMessageData, RechargeResultHolder>() {
            @NonNull
            @Override
            protected RechargeResultHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                RechargeResultHolder receiveHolder = new RechargeResultHolder(inflater.inflate(R.layout.item_recharge_result_msg, parent, false),
                        context);
                return receiveHolder;
            }
        };
    }
    /**
     * Order of steps: status color, texts, the bottom row (which edits payChannelView's layout
     * params in place), amount, status views, channel, amount visibility, and finally
     * requestLayout so the edited params take effect.
     */
    public void updateItem(ChatMessageData itemData) {
        this.message = itemData;
        ImMessageDBBean state = itemData.dbMessage;
        // With no dbMessage the views keep what the previous bind showed, but message has already
        // been replaced.
        if (state == null) {
            MLog.error(TAG, "updateItem message is null");
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "state = %s", state.toString());
        }
        updateStatusColor(state);

        // The order time in milliseconds is rendered in the yyyy-MM-dd HH:mm:ss pattern, and the
        // same string is reused in the feedback text.
        orderTimeText = DateUtils.getTimeFromMillisecond(state.getOrderTime(), CommonUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        timeView.setText(orderTimeText);

        orderIdText = state.getOrderId();
        orderIdView.setText(orderIdText);

        // The resource string is a format pattern filled with the diamond count.
        String totalText = String.format(ResourceUtils.getString(R.string.short_tips_msg_recharge_goods), state.getDiamondNum());
        goodsView.setText(totalText);

        // The gp id row and its title are hidden together when the id is empty or null.
        // gpOrderIdText is stored either way so the feedback handler can fall back to orderIdText.
        if (TextUtils.isEmpty(state.getGpOrderId())) {
            setGpOrderIdVisibility(View.GONE);
        } else {
            gpOrderIdView.setText(state.getGpOrderId());
            setGpOrderIdVisibility(View.VISIBLE);
        }
        gpOrderIdText= state.getGpOrderId();
        statusText = getStatusText(state);
        payResultView.setText(statusText);

        String orderStatus = getOrderTypeText(state);
        orderStatusView.setText(orderStatus);
        updateBottomLayout(state);

        // Without a source currency symbol the US dollar symbol, $, is used. Example: symbol
        // empty, price 4.99 and a country outside ID/IN/VN give $4.99.
        String strSymbol = TextUtils.isEmpty(state.getSrcCurrencySymbol()) ? Currency.getInstance(Locale.US).getSymbol(Locale.US) : state.getSrcCurrencySymbol();
        paymentAmountText = String.format(Locale.getDefault(), "%s%s", strSymbol, formatAmount(state.getPrice()));
        rechargeNumberView.setText(paymentAmountText);
        orderTypeView.setText(ResourceUtils.getString(R.string.short_tip_payment_amount));
        updateStatusViews(state);
        // The channel value and its title are shown or hidden together, depending only on whether
        // the channel id is empty.
        if (!TextUtils.isEmpty(state.getChannelId())) {
            payChannelView.setVisibility(View.VISIBLE);
            titlePayChannelView.setVisibility(View.VISIBLE);
            payChannelView.setText(state.getChannelId());
        } else {
            payChannelView.setVisibility(View.GONE);
            titlePayChannelView.setVisibility(View.GONE);
        }
        updateRechargeNumberVisibility();
        // Required because updateBottomLayout mutates payChannelView's LayoutParams directly
        // instead of calling setLayoutParams, and direct field writes do not schedule a layout
        // pass.
        itemView.requestLayout();
    }

    private void updateRechargeNumberVisibility() {
        if (null == message) {
            return;
        }
        // The amount and its label are shown when reserve1 is empty or parses as true. Any other
        // value hides both.
        if (TextUtils.isEmpty(message.dbMessage.getReserve1()) || StringUtils.parseBoolean(message.dbMessage.getReserve1())) {
            rechargeNumberView.setVisibility(View.VISIBLE);
            orderTypeView.setVisibility(View.VISIBLE);
        } else {
            rechargeNumberView.setVisibility(View.GONE);
            orderTypeView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the price with a pattern chosen by the account country. ID, IN and VN show whole
     * numbers, for example 1234.6 under ###,### gives 1,235. Other countries show two decimals,
     * for example 1234.6 under ###,##0.00 gives 1,234.60. The grouping and decimal characters come
     * from localeForCountry, so they differ by country.
     */
    private String formatAmount(double value) {
        String realCountry = AccountUtil.realCountry();
        // Compared case-insensitively. A changed country drops the cached formatter, so the next
        // block rebuilds it with the new pattern and symbols.
        if (!StringUtils.equalsIgnoreCase(realCountry, country)) {
            decimalFormat = null;
        }
        country = realCountry;
        if (decimalFormat == null) {
            // ID、IN、VN 不显示小数
            if (StringUtils.equalsIgnoreCase("ID", country) || StringUtils.equalsIgnoreCase("IN", country) || StringUtils.equalsIgnoreCase("VN", country)) {
                decimalFormat = new DecimalFormat("###,###", new DecimalFormatSymbols(localeForCountry(country)));
            } else {
                decimalFormat = new DecimalFormat("###,##0.00", new DecimalFormatSymbols(localeForCountry(country)));
            }
        }
        return decimalFormat.format(value);
    }

    /**
     * Builds a locale used only for number symbols. id maps to language code in (Java's legacy
     * code for Indonesian), BR maps to pt, and any other country gets an empty language with just
     * the country set.
     */
    private Locale localeForCountry(String country) {
        if (StringUtils.equalsIgnoreCase("id", country)) {
            return new Locale("in", country);
        } else if (StringUtils.equalsIgnoreCase("BR", country)) {
            return new Locale("pt", country);
        } else {
            return new Locale("", country);
        }
    }

    /**
     * Sets the status text color. When reserveInt1 == 2, states 2 and 4 are red and every other
     * state, including unknown ones, is green.
     */
    private void updateStatusColor(ImMessageDBBean state) {
        if (state.getReserveInt1() == 2) {//另一套订单状态值
            switch(state.getOrderState()){
                case 2: //失败 红色
                case 4: //失败 红色
                    payResultView.setTextColor(ColorUtils.parseColor("#ff4a00"));
                    break;
                default:
                    payResultView.setTextColor(ColorUtils.parseColor("#00a479"));
                    break;
            }
        } else {//默认逻辑
            updateDefaultStatusColor(state);
        }
    }

    /**
     * Legacy codes: 10 is grey, 12 is red, and anything else is green, including the waiting state
     * 1.
     */
    private void updateDefaultStatusColor(ImMessageDBBean state){
        switch (state.getOrderState()) {
            case 10: //取消 灰色
                payResultView.setTextColor(ColorUtils.parseColor("#4a4a4a"));
                break;
            case 12: //失败 红色
                payResultView.setTextColor(ColorUtils.parseColor("#ff4a00"));
                break;
            default: //其他 绿色
                payResultView.setTextColor(ColorUtils.parseColor("#00a479"));
                break;
        }
    }

    /**
     * Maps the state to the label shown in payResultView and in the feedback text. Alternate
     * codes: 3 is waiting, 2 or 4 is failed, 1 is success, and any other code yields an empty
     * string.
     */
    private String getStatusText(ImMessageDBBean state) {
        if (state.getReserveInt1() == 2) {//另一套订单状态值
            if (3 == state.getOrderState()) {//等待中
                return ResourceUtils.getString(R.string.short_tip_recharge_result_wait);
            } else if (2 == state.getOrderState() || 4 == state.getOrderState()) { //失败
                return ResourceUtils.getString(R.string.short_tip_recharge_result_fail);
            } else if (1 == state.getOrderState()){ //成功
                return  ResourceUtils.getString(R.string.short_tip_recharge_result_success);
            } else {
                return "";
            }
        } else {//默认逻辑
            return getLegacyStatusText(state);
        }

    }

    /**
     * Legacy codes: 1 is waiting, 12 failed, 10 cancelled, 11 or 2 success, and any other code is
     * empty. The same number can mean different things in the two schemes: 2 is a failure in the
     * alternate set and a success here.
     */
    private String getLegacyStatusText(ImMessageDBBean state) {
        if (1 == state.getOrderState()) {//等待中
            return ResourceUtils.getString(R.string.short_tip_recharge_result_wait);
        } else if (12 == state.getOrderState()) { //失败
            return ResourceUtils.getString(R.string.short_tip_recharge_result_fail);
        } else if (10 == state.getOrderState()) {//取消
            return ResourceUtils.getString(R.string.short_tip_recharge_result_cancel);
        } else if (11 == state.getOrderState() || 2 == state.getOrderState()){ //成功
            return  ResourceUtils.getString(R.string.short_tip_recharge_result_success);
        } else {
            return "";
        }
    }

    /**
     * Text for the order status row. Only the success code (1 in the alternate scheme, 2 in the
     * legacy one) gives the completed string. Every other code, failures included, reads as
     * waiting.
     */
    private String getOrderTypeText(ImMessageDBBean state) {
        if (state.getReserveInt1() == 2) {//另一套订单状态值
            if (1 == state.getOrderState()) {//成功
                return ResourceUtils.getString(R.string.short_tips_msg_recharge_completed);
            } else {
                return ResourceUtils.getString(R.string.short_tip_recharge_result_wait);
            }
        } else {//默认逻辑
            return getLegacyOrderTypeText(state);
        }
    }

    private String getLegacyOrderTypeText(ImMessageDBBean state) {
        if (2 == state.getOrderState()) {//成功
            return ResourceUtils.getString(R.string.short_tips_msg_recharge_completed);
        } else {
            return ResourceUtils.getString(R.string.short_tip_recharge_result_wait);
        }
    }

    /**
     * Toggles the feedback entry and colors the order status row. Alternate codes 3, 2 and 4 show
     * feedback with red text, code 1 hides it with green text, and other codes change neither
     * view.
     */
    private void updateStatusViews(ImMessageDBBean state) {
        if (state.getReserveInt1() == 2) {//另一套订单状态值
            if (3 == state.getOrderState() || 2 == state.getOrderState() || 4 == state.getOrderState()) {//等待中或失败
                feedbackView.setVisibility(View.VISIBLE);
                orderStatusView.setTextColor(ColorUtils.parseColor("#ff4a00"));
            } else if (1 == state.getOrderState()) {//成功
                feedbackView.setVisibility(View.GONE);
                orderStatusView.setTextColor(ColorUtils.parseColor("#00a479"));
            }
        } else {//默认逻辑
            updateLegacyStatusViews(state);
        }
    }

    /**
     * Legacy codes 1, 12, 10 and 11 show feedback with red text, code 2 hides it with green text,
     * and other codes change neither view.
     */
    private void updateLegacyStatusViews(ImMessageDBBean state) {
        if (1 == state.getOrderState() || 12 == state.getOrderState() || 10 == state.getOrderState()
                || 11 == state.getOrderState()) {
            feedbackView.setVisibility(View.VISIBLE);
            orderStatusView.setTextColor(ColorUtils.parseColor("#ff4a00"));
        } else if (2 == state.getOrderState()) {//成功
            feedbackView.setVisibility(View.GONE);
            orderStatusView.setTextColor(ColorUtils.parseColor("#00a479"));
        }
    }

    /**
     * Chooses which bottom elements are shown and where payChannelView is anchored. The anchor is
     * first reset to unset (-1) with no margin, because a reused holder may still carry the pin
     * set for an earlier failed order.
     */
    private void updateBottomLayout(ImMessageDBBean state) {
        //底部再次充值与订单状态
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) payChannelView.getLayoutParams();
        layoutParams.bottomToBottom = -1;
        layoutParams.bottomMargin = 0;
        if (state.getReserveInt1() == 2) {//另一套订单状态值
            switch(state.getOrderState()){
                // State 0 is grouped with the failure codes. Both pay-again and the status row are
                // hidden, and payChannelView is pinned to the parent bottom (0 is the parent id)
                // with an 18dp margin so the card still ends just below it.
                case 0:
                case 2: //失败
                case 4: //失败
                    if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "handleBottomLocal 11 GONE %s, %s", state.getOrderId(), this);
                    setPayAgainVisibility(View.GONE);
                    setOrderStatusVisibility(View.GONE);
                    layoutParams.bottomToBottom = 0;
                    layoutParams.bottomMargin = ResolutionUtils.dip2Px(18);
                    break;
                default :
                    if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "handleBottomLocal 22  GONE %s, %s", state.getOrderId(), this);
                    setPayAgainVisibility(View.GONE);
                    setOrderStatusVisibility(View.VISIBLE);
                    break;
            }
        } else {//默认逻辑
            updateBottomLayoutLegacy(state, layoutParams);
        }
    }


    /**
     * Legacy scheme: 10 shows only pay-again. 12 hides both rows and pins payChannelView as in the
     * failure case above. Any other code shows only the status row.
     */
    private void updateBottomLayoutLegacy(ImMessageDBBean state, ConstraintLayout.LayoutParams layoutParams){
        switch (state.getOrderState()) {
            case 10: //再次充值
                if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "handleBottomLocal 33 VISIBLE %s, %s", state.getOrderId(), this);
                setPayAgainVisibility(View.VISIBLE);
                setOrderStatusVisibility(View.GONE);
                break;
            case 12: //失败
                if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "handleBottomLocal 44 GONE %s, %s", state.getOrderId(), this);
                setPayAgainVisibility(View.GONE);
                setOrderStatusVisibility(View.GONE);
                layoutParams.bottomToBottom = 0;
                layoutParams.bottomMargin = ResolutionUtils.dip2Px(18);
                break;
            default:
                if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "handleBottomLocal 55 GONE %s, %s", state.getOrderId(), this);
                setPayAgainVisibility(View.GONE);
                setOrderStatusVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * The divider shares the pay-again view's visibility.
     */
    private void setPayAgainVisibility(int visibility) {
        payAgainView.setVisibility(visibility);
        itemView.findViewById(R.id.divider).setVisibility(visibility);
    }

    /**
     * Views are looked up by id on each call. tv_order_status is the same view held in
     * orderStatusView and is hidden together with its title.
     */
    private void setOrderStatusVisibility(int visibility) {
        itemView.findViewById(R.id.tv_order_status).setVisibility(visibility);
        itemView.findViewById(R.id.tv_title_order_status).setVisibility(visibility);
    }

    /**
     * The gp id value and its title are looked up by id and always receive the same visibility.
     */
    private void setGpOrderIdVisibility(int visibility) {
        itemView.findViewById(R.id.tv_gp_order_id).setVisibility(visibility);
        itemView.findViewById(R.id.tv_title_gp_order_id).setVisibility(visibility);
    }

    /**
     * Adapter entry point. The cast throws ClassCastException for anything other than a
     * ChatMessageData.
     */
    @Override
    public void setData(Object data) {
        updateItem((ChatMessageData) data);
    }

}
