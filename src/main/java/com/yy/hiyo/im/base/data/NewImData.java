package com.yy.hiyo.im.base.data;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.base.MsgData;

/**
 * A message whose content and push payload are typed (CONTENT, PUSH), as chatim.IMDataParser
 * reads them, with the row it is stored as. A subclass fills the row's own fields (msgType...) in
 * buildMessageDBBean after the common ones.
 */
public abstract class NewImData<CONTENT extends BaseContent, PUSH extends BasePushPayLoad>
        implements IIMdata, INewImData {
    protected CONTENT content;
    protected PUSH pushPayLoad;
    private ImMessageDBBean msgDBBean;

    public void setContentJson(CONTENT content) {
        this.content = content;
    }

    public void setPushPayLoadJson(PUSH pushPayLoad) {
        this.pushPayLoad = pushPayLoad;
    }

    public void setMsgDBBean(ImMessageDBBean msgDBBean) {
        this.msgDBBean = msgDBBean;
    }

    @Override
    public ImMessageDBBean getMessageDBBean() {
        return msgDBBean;
    }

    /**
     * The row of a received message: its seq (as the message id), session, sender, the signed-in
     * user as receiver, times, text and uuid.
     */
    public void buildMessageDBBean(MsgData item) {
        ImMessageDBBean bean = new ImMessageDBBean();
        try {
            // The seq is the message id when it parses as a decimal long; otherwise (letters,
            // empty, null, too big) the send time stands in. Example: seq "1024" gives id 1024.
            bean.setMsgId(Long.parseLong(item.getSeq()));
        } catch (NumberFormatException e) {
            bean.setMsgId(item.getSendTime());
        }
        bean.setSessionId(item.getSessionId());
        bean.setUid(item.getFromUid());
        bean.setToUserId(AccountUtil.getUid());
        // The receiver is the signed-in user even for a message that user sent.
        bean.setSendByMe(item.getFromUid() == AccountUtil.getUid());
        bean.setSendTime(item.getSendTime());
        bean.setClientSendTime(item.getSendTime());
        bean.setContent(item.getMsg());
        bean.setUuid(item.getUuid());
        // This replaces any row set earlier through setMsgDBBean.
        msgDBBean = bean;
    }
}
