/*
 * Holds one IM message as a mutable row of the message box, with groups of optional fields for the
 * kinds of message it can carry: plain content, jumps, posts, recharge orders, reports and room
 * invites. getIndex gives sendTime as the row key, so MyBox matches rows by it after their ids,
 * and copy carries the row id across along with the rest. Two small readers decode packed fields:
 * getImageSize parses reserve1 into a width and height, and isTenorGif tests reserve5. Apart from
 * toString, the remaining members only get and set their fields, with no checks.
 */
package com.yy.appbase.data;

/**
 * One stored IM message (a row of the user's message box). It is found by its send time
 * (getIndex), as the gift parser looks messages up.
 */
public class ImMessageDBBean extends BaseDBBean {
    private long msgId; // the message id (the server seq as a number, or a local time)
    private String sessionId; // see com.yy.hiyo.im.Utils.getSessionId
    private String uuid; // the IM SDK uuid of the message
    private long uid; // the sender
    private long toUserId; // the receiver
    private String toUserName;
    private boolean sendByMe;
    /**
     * As the row index, equal send times make two messages look alike to MyBox: getItemByIndex
     * returns both, deleteByIndexs drops both, and an updateItem with a bean that has no id yet
     * replaces the first row holding the same time.
     */
    private long sendTime; // milliseconds, the server time
    private long clientSendTime; // milliseconds, the local time
    private int msgType; // what kind of row it is (text, picture, game invite, notice...)
    private int contentType;
    private String content;
    private int status; // the sending state (1: failed)
    private boolean read;
    private String imageUrl;
    private String jumpUrl;
    private int jumpType;
    private String extra;
    private String tag;
    private int fromType;
    private int source;
    private int bindType;
    private int ttl; // seconds the message lives after sendTime; 0 for ever
    private String gameId;
    private String reserve1;
    private String reserve2;
    private String reserve3;
    private String reserve4;
    private String reserve5;
    private int reserveInt1;
    private int strategyType;
    private int newGuideStrategyType;
    private String reportTitle;
    private String reportContent;
    private String violatingMsg;
    private String postId;
    private boolean postLiked;
    private String orderId; // recharge order fields
    private String gpOrderId;
    private int orderState;
    private long orderTime;
    private long diamondNum;
    private double price;
    private String srcCurrencySymbol;
    private String channelId;
    private String toUserHeader; // the receiver's avatar
    private int chatType;
    private int emojiType; // a picture's emoji kind
    private boolean sameCity;
    private String serial;
    private String setId; // the share set it belongs to
    private int postType; // post fields
    private long postTime;
    private String postContent;
    private String postImage;
    private String reportNick; // report fields
    private String reportReason;
    private long reportTime;
    private String reportPunishment;
    private String reportNote;
    private String reportAgainstSource;
    private String reportAgainstDesc;
    private String roomId; // the room a message invites to
    private String roomName;
    private String roomHostAvatar;
    private String roomPwdToken;
    /** The game of the room an invite names (as "hago.amongus"), empty for a plain room. */
    private String roomSource;
    private Object extObj; // a parsed form of the content, not stored
    private CharSequence spannableString; // the text as shown, not stored

    /** A new bean with every field of source (null for null). */
    public static ImMessageDBBean copy(ImMessageDBBean source) {
        // A caller copying an absent message gets null back instead of a blank bean.
        if (source == null) {
            return null;
        }
        // A fresh bean starts with every field at its default and each one is overwritten below,
        // so a field added to the class but not listed here would stay at its default in copies.
        ImMessageDBBean b = new ImMessageDBBean();
        // The row id is carried over, so MyBox.updateItem with the copy finds the source's row by
        // id and replaces it in place; a copy of an unstored bean keeps id 0 and is matched by
        // sendTime instead.
        b.setId(source.getId());
        b.msgId = source.msgId;
        b.sessionId = source.sessionId;
        b.uuid = source.uuid;
        b.uid = source.uid;
        b.toUserId = source.toUserId;
        b.toUserName = source.toUserName;
        b.sendByMe = source.sendByMe;
        b.sendTime = source.sendTime;
        b.clientSendTime = source.clientSendTime;
        b.msgType = source.msgType;
        b.contentType = source.contentType;
        b.content = source.content;
        b.status = source.status;
        b.read = source.read;
        b.imageUrl = source.imageUrl;
        b.jumpUrl = source.jumpUrl;
        b.jumpType = source.jumpType;
        b.extra = source.extra;
        b.tag = source.tag;
        b.fromType = source.fromType;
        b.source = source.source;
        b.bindType = source.bindType;
        b.ttl = source.ttl;
        b.gameId = source.gameId;
        b.reserve1 = source.reserve1;
        b.reserve2 = source.reserve2;
        b.reserve3 = source.reserve3;
        b.reserve4 = source.reserve4;
        b.reserve5 = source.reserve5;
        b.reserveInt1 = source.reserveInt1;
        b.strategyType = source.strategyType;
        b.newGuideStrategyType = source.newGuideStrategyType;
        b.reportTitle = source.reportTitle;
        b.reportContent = source.reportContent;
        b.violatingMsg = source.violatingMsg;
        b.postId = source.postId;
        b.postLiked = source.postLiked;
        b.orderId = source.orderId;
        b.gpOrderId = source.gpOrderId;
        b.orderState = source.orderState;
        b.orderTime = source.orderTime;
        b.diamondNum = source.diamondNum;
        b.price = source.price;
        b.srcCurrencySymbol = source.srcCurrencySymbol;
        b.channelId = source.channelId;
        b.toUserHeader = source.toUserHeader;
        b.chatType = source.chatType;
        b.emojiType = source.emojiType;
        b.sameCity = source.sameCity;
        b.serial = source.serial;
        b.setId = source.setId;
        b.postType = source.postType;
        b.postTime = source.postTime;
        b.postContent = source.postContent;
        b.postImage = source.postImage;
        b.reportNick = source.reportNick;
        b.reportReason = source.reportReason;
        b.reportTime = source.reportTime;
        b.reportPunishment = source.reportPunishment;
        b.reportNote = source.reportNote;
        b.reportAgainstSource = source.reportAgainstSource;
        b.reportAgainstDesc = source.reportAgainstDesc;
        b.roomId = source.roomId;
        b.roomName = source.roomName;
        b.roomHostAvatar = source.roomHostAvatar;
        b.roomPwdToken = source.roomPwdToken;
        b.roomSource = source.roomSource;
        // These two are copied by reference, so the copy and the source share the same parsed
        // object and the same shown text; changing either object's insides shows through both
        // beans, while setting a new one on one bean does not affect the other.
        b.extObj = source.extObj;
        b.spannableString = source.spannableString;
        return b;
    }

    /**
     * Overrides BaseDBBean, whose null index would leave MyBox matching rows only by id and
     * identity, and would make getItemByIndex find nothing.
     */
    @Override
    public Object getIndex() {
        // sendTime is boxed to a Long; because MyBox compares numbers by longValue, a lookup with
        // the Integer 1500 finds a row whose sendTime is 1500L, while the String "1500" does not
        // match.
        return sendTime;
    }

    /** A picture's size {width, height}, kept in reserve1 as "width:height"; null when absent. */
    public int[] getImageSize() {
        // With no size stored the caller gets null, the same answer as for a malformed one, so
        // null does not tell the two apart.
        if (reserve1 == null) {
            return null;
        }
        // The colon has no special meaning in the split pattern; split drops trailing empty
        // pieces, so "120:" yields one piece and is refused below.
        String[] parts = reserve1.split(":");
        // Exactly two pieces are needed: "120:80:3" gives three and returns null rather than being
        // cut down to the first two.
        if (parts.length != 2) {
            return null;
        }
        try {
            // trim lets " 120 : 80 " pass as {120, 80}; the values are not range-checked, so
            // "-1:0" comes back as {-1, 0} and a caller must judge the sizes itself.
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            // A non-number piece, as in "a:80", or an empty first piece, as in ":80", makes
            // parseInt throw, and that is answered as no size.
            return null;
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The uuid is not the row key; MyBox finds rows by id, then sendTime, then identity, never by
     * uuid.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public boolean isSendByMe() {
        return sendByMe;
    }

    public void setSendByMe(boolean sendByMe) {
        this.sendByMe = sendByMe;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * Setting sendTime moves the row key: once the bean is in a MyBox, a getItemByIndex with the
     * old time no longer finds it, though updateItem and deleteItem still find it by its id.
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getClientSendTime() {
        return clientSendTime;
    }

    /**
     * Kept apart from sendTime: only sendTime is the row key, so a change here does not move the
     * row in MyBox.
     */
    public void setClientSendTime(long clientSendTime) {
        this.clientSendTime = clientSendTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public int getTtl() {
        return ttl;
    }

    /**
     * ttl counts seconds while sendTime counts milliseconds, so the message ends at sendTime + ttl
     * * 1000: sendTime 5000 with ttl 3 ends at 8000, and 0 means no end.
     */
    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReserve1() {
        return reserve1;
    }

    /**
     * getImageSize reads this text; a value that is not two whole numbers joined by a colon makes
     * it return null, though the text itself is kept as given.
     */
    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public String getReserve4() {
        return reserve4;
    }

    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }

    public String getReserve5() {
        return reserve5;
    }

    /**
     * Any non-empty text set here makes isTenorGif true, whatever it contains; null or an empty
     * string makes it false.
     */
    public void setReserve5(String reserve5) {
        this.reserve5 = reserve5;
    }

    public int getReserveInt1() {
        return reserveInt1;
    }

    public void setReserveInt1(int reserveInt1) {
        this.reserveInt1 = reserveInt1;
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

    public String getReportTitle() {
        return reportTitle;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public String getReportContent() {
        return reportContent;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getViolatingMsg() {
        return violatingMsg;
    }

    public void setViolatingMsg(String violatingMsg) {
        this.violatingMsg = violatingMsg;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public boolean isPostLiked() {
        return postLiked;
    }

    public void setPostLiked(boolean postLiked) {
        this.postLiked = postLiked;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGpOrderId() {
        return gpOrderId;
    }

    public void setGpOrderId(String gpOrderId) {
        this.gpOrderId = gpOrderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public long getDiamondNum() {
        return diamondNum;
    }

    public void setDiamondNum(long diamondNum) {
        this.diamondNum = diamondNum;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Kept as a double with no currency rounding; the symbol travels separately in
     * srcCurrencySymbol.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public String getSrcCurrencySymbol() {
        return srcCurrencySymbol;
    }

    public void setSrcCurrencySymbol(String srcCurrencySymbol) {
        this.srcCurrencySymbol = srcCurrencySymbol;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getToUserHeader() {
        return toUserHeader;
    }

    public void setToUserHeader(String toUserHeader) {
        this.toUserHeader = toUserHeader;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(int emojiType) {
        this.emojiType = emojiType;
    }

    public boolean isSameCity() {
        return sameCity;
    }

    public void setSameCity(boolean sameCity) {
        this.sameCity = sameCity;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getReportNick() {
        return reportNick;
    }

    public void setReportNick(String reportNick) {
        this.reportNick = reportNick;
    }

    public String getReportReason() {
        return reportReason;
    }

    public void setReportReason(String reportReason) {
        this.reportReason = reportReason;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getReportPunishment() {
        return reportPunishment;
    }

    public void setReportPunishment(String reportPunishment) {
        this.reportPunishment = reportPunishment;
    }

    public String getReportNote() {
        return reportNote;
    }

    public void setReportNote(String reportNote) {
        this.reportNote = reportNote;
    }

    public String getReportAgainstSource() {
        return reportAgainstSource;
    }

    public void setReportAgainstSource(String reportAgainstSource) {
        this.reportAgainstSource = reportAgainstSource;
    }

    public String getReportAgainstDesc() {
        return reportAgainstDesc;
    }

    public void setReportAgainstDesc(String reportAgainstDesc) {
        this.reportAgainstDesc = reportAgainstDesc;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomHostAvatar() {
        return roomHostAvatar;
    }

    public void setRoomHostAvatar(String roomHostAvatar) {
        this.roomHostAvatar = roomHostAvatar;
    }

    public String getRoomPwdToken() {
        return roomPwdToken;
    }

    public void setRoomPwdToken(String roomPwdToken) {
        this.roomPwdToken = roomPwdToken;
    }

    /**
     * Returns whatever was last set, typed as Object, so a caller casts it to the parsed type it
     * expects; a fresh bean, or one never parsed, gives null.
     */
    public Object getExtObj() {
        return extObj;
    }

    /**
     * copy passes this object on by reference, so one set here before copying is then shared by
     * both beans.
     */
    public void setExtObj(Object extObj) {
        this.extObj = extObj;
    }

    /**
     * Null until a caller sets it; nothing in this class builds it from content.
     */
    public CharSequence getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(CharSequence spannableString) {
        this.spannableString = spannableString;
    }

    @Override
    public String toString() {
        // Only the ids, type, direction, time and state are printed; content, URLs, names and the
        // other fields never appear in the text.
        return "ImMessageDBBean{msgId=" + msgId + ", sessionId=" + sessionId + ", uid=" + uid + ", msgType=" + msgType
                + ", sendByMe=" + sendByMe + ", sendTime=" + sendTime + ", status=" + status + ", uuid=" + uuid + "}";
    }

    public String getRoomSource() {
        return roomSource;
    }

    public void setRoomSource(String roomSource) {
        this.roomSource = roomSource;
    }

    /** A Tenor gif (sent with its small version, kept in reserve5). */
    public boolean isTenorGif() {
        // reserve5 decides alone: msgType and contentType are not consulted, so a bean of any type
        // with text in reserve5 counts as a Tenor gif.
        return reserve5 != null && !reserve5.isEmpty();
    }
}
