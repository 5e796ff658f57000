/*
 * Wraps one ImMessageDBBean that is created with the builder, forwarding each setter to it and
 * returning itself for chaining. As an IIMdata it hands out that same row, never null. Nothing is
 * checked or copied: the last call for a field wins, and fields never set keep whatever
 * ImMessageDBBean starts with. Several names differ from the bean setter they call, so the row
 * field is the one in the method body, not the one the name suggests.
 */
package com.yy.hiyo.im.base.data;

import com.yy.appbase.data.ImMessageDBBean;

/**
 * Fills one message row field by field (each setter returns the builder). The row is made with
 * the builder and is the same object for builder() and getMessageDBBean(), so a parser's result
 * can still be changed after it is returned. The reverseN names are older names of the reserveN
 * fields.
 */
public class MessageBuilder implements IIMdata {
    /**
     * One row per builder; newInstance always makes a fresh one, so a builder should describe only
     * one message.
     */
    private final ImMessageDBBean bean = new ImMessageDBBean();

    public static MessageBuilder newInstance() {
        return new MessageBuilder();
    }

    /** The row filled so far. */
    public ImMessageDBBean builder() {
        // The live row, not a copy: setters called after this still change the object returned.
        return bean;
    }

    @Override
    public ImMessageDBBean getMessageDBBean() {
        // The same object builder() returns.
        return bean;
    }

    public MessageBuilder content(String value) {
        bean.setContent(value);
        return this;
    }

    public MessageBuilder clientSendTime(long value) {
        bean.setClientSendTime(value);
        return this;
    }

    public MessageBuilder sendTime(long value) {
        bean.setSendTime(value);
        return this;
    }

    public MessageBuilder sendByMe(boolean value) {
        bean.setSendByMe(value);
        return this;
    }

    public MessageBuilder msgId(long value) {
        bean.setMsgId(value);
        return this;
    }

    public MessageBuilder sessionId(String value) {
        bean.setSessionId(value);
        return this;
    }

    public MessageBuilder uid(long value) {
        bean.setUid(value);
        return this;
    }

    public MessageBuilder toUserId(long value) {
        bean.setToUserId(value);
        return this;
    }

    public MessageBuilder toUserName(String value) {
        bean.setToUserName(value);
        return this;
    }

    public MessageBuilder toUserHeader(String value) {
        bean.setToUserHeader(value);
        return this;
    }

    public MessageBuilder msgType(int value) {
        bean.setMsgType(value);
        return this;
    }

    public MessageBuilder contentType(int value) {
        bean.setContentType(value);
        return this;
    }

    public MessageBuilder chatType(int value) {
        bean.setChatType(value);
        return this;
    }

    public MessageBuilder status(int value) {
        bean.setStatus(value);
        return this;
    }

    public MessageBuilder read(boolean value) {
        bean.setRead(value);
        return this;
    }

    public MessageBuilder imageUrl(String value) {
        bean.setImageUrl(value);
        return this;
    }

    public MessageBuilder jumpUrl(String value) {
        bean.setJumpUrl(value);
        return this;
    }

    public MessageBuilder extra(String value) {
        bean.setExtra(value);
        return this;
    }

    public MessageBuilder fromType(int value) {
        bean.setFromType(value);
        return this;
    }

    public MessageBuilder source(int value) {
        bean.setSource(value);
        return this;
    }

    public MessageBuilder bindType(int value) {
        bean.setBindType(value);
        return this;
    }

    public MessageBuilder gameId(String value) {
        bean.setGameId(value);
        return this;
    }

    public MessageBuilder channelId(String value) {
        bean.setChannelId(value);
        return this;
    }

    /**
     * Stores the object reference itself.
     */
    public MessageBuilder extObj(Object value) {
        bean.setExtObj(value);
        return this;
    }

    public MessageBuilder reserve1(String value) {
        bean.setReserve1(value);
        return this;
    }

    public MessageBuilder reserve2(String value) {
        bean.setReserve2(value);
        return this;
    }

    public MessageBuilder reserve3(String value) {
        bean.setReserve3(value);
        return this;
    }

    public MessageBuilder reserve4(String value) {
        bean.setReserve4(value);
        return this;
    }

    public MessageBuilder reserve5(String value) {
        bean.setReserve5(value);
        return this;
    }

    public MessageBuilder strategyType(int value) {
        bean.setStrategyType(value);
        return this;
    }

    /**
     * Writes the row's emoji type through setEmojiType.
     */
    public MessageBuilder meojiType(int value) {
        bean.setEmojiType(value);
        return this;
    }

    /**
     * Writes through setSameCity.
     */
    public MessageBuilder isSameCity(boolean value) {
        bean.setSameCity(value);
        return this;
    }

    public MessageBuilder serial(String value) {
        bean.setSerial(value);
        return this;
    }

    /**
     * Despite its name this is a field, not a setter of the builder: it writes the row's set id
     * through setSetId.
     */
    public MessageBuilder setId(String value) {
        bean.setSetId(value);
        return this;
    }

    public MessageBuilder postId(String value) {
        bean.setPostId(value);
        return this;
    }

    public MessageBuilder postType(int value) {
        bean.setPostType(value);
        return this;
    }

    public MessageBuilder postTime(long value) {
        bean.setPostTime(value);
        return this;
    }

    public MessageBuilder postContent(String value) {
        bean.setPostContent(value);
        return this;
    }

    public MessageBuilder postImage(String value) {
        bean.setPostImage(value);
        return this;
    }

    public MessageBuilder reportTitle(String value) {
        bean.setReportTitle(value);
        return this;
    }

    public MessageBuilder reportContent(String value) {
        bean.setReportContent(value);
        return this;
    }

    public MessageBuilder reportNick(String value) {
        bean.setReportNick(value);
        return this;
    }

    public MessageBuilder reportReason(String value) {
        bean.setReportReason(value);
        return this;
    }

    public MessageBuilder reportTime(long value) {
        bean.setReportTime(value);
        return this;
    }

    public MessageBuilder reportPunishment(String value) {
        bean.setReportPunishment(value);
        return this;
    }

    public MessageBuilder reportNote(String value) {
        bean.setReportNote(value);
        return this;
    }

    public MessageBuilder reportAgainstSource(String value) {
        bean.setReportAgainstSource(value);
        return this;
    }

    public MessageBuilder reportAgainstDesc(String value) {
        bean.setReportAgainstDesc(value);
        return this;
    }

    public MessageBuilder roomId(String value) {
        bean.setRoomId(value);
        return this;
    }

    public MessageBuilder roomName(String value) {
        bean.setRoomName(value);
        return this;
    }

    public MessageBuilder roomHostAvatar(String value) {
        bean.setRoomHostAvatar(value);
        return this;
    }

    public MessageBuilder roomPwdToken(String value) {
        bean.setRoomPwdToken(value);
        return this;
    }

    public MessageBuilder orderState(int value) {
        bean.setOrderState(value);
        return this;
    }

    public MessageBuilder orderTime(long value) {
        bean.setOrderTime(value);
        return this;
    }

    /**
     * Writes the source currency symbol, through setSrcCurrencySymbol.
     */
    public MessageBuilder orderCurrencySymbol(String value) {
        bean.setSrcCurrencySymbol(value);
        return this;
    }

    /**
     * Writes the row's plain order id, through setOrderId.
     */
    public MessageBuilder rechargeOrderId(String value) {
        bean.setOrderId(value);
        return this;
    }

    /**
     * reverse1 and reserve1 write the same field, so the later call wins:
     * reserve1("a").reverse1("b") leaves "b". The same holds for reverse2, reverse3 and reverse5;
     * there is no reverse4.
     */
    public MessageBuilder reverse1(String value) {
        bean.setReserve1(value);
        return this;
    }

    public MessageBuilder reverse2(String value) {
        bean.setReserve2(value);
        return this;
    }

    public MessageBuilder reverse3(String value) {
        bean.setReserve3(value);
        return this;
    }

    public MessageBuilder reverse5(String value) {
        bean.setReserve5(value);
        return this;
    }

    /**
     * Writes the int reserve field, which has no reserveN counterpart here.
     */
    public MessageBuilder reverseInt1(int value) {
        bean.setReserveInt1(value);
        return this;
    }

    /**
     * Writes the new guide strategy type, a separate field from the one strategyType sets.
     */
    public MessageBuilder newUserStrategyType(int value) {
        bean.setNewGuideStrategyType(value);
        return this;
    }

    /**
     * Writes through setDiamondNum.
     */
    public MessageBuilder orderDiamondNum(int value) {
        bean.setDiamondNum(value);
        return this;
    }

    /** The price paid; null counts as 0. */
    public MessageBuilder rechargePrice(Double value) {
        // Unboxing a null Double would throw NullPointerException, so null is mapped first:
        // rechargePrice(null) stores 0.0, while rechargePrice(4.99) stores 4.99.
        bean.setPrice(value == null ? 0d : value);
        return this;
    }
}
