/*
 * Sends, pulls, acknowledges and revokes IM messages over one of two transports, picked on each
 * call by MsgProtocolSwitch.isSwitch(): IM protobuf requests through MsgProtocolHelper, or the HMR
 * ChatService when the switch is on. Incoming ChatService messages reach a single inner listener,
 * created by the first registerCIMListener call. It turns them into MsgData and hands them to the
 * caller's MsgListener. pullMsg and ackMsg only make requests while the switch is off. sendMsg
 * uses either transport, reports through SendCallback with a MsgRequestResult, and posts a global
 * notification after a successful send of a non-placeholder type. revokeMsg always goes through
 * ChatService.
 */
package com.yy.im.protocol;

import androidx.annotation.NonNull;

import com.hummer.im.HMR;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.PushContent;
import com.hummer.im.model.id.User;
import com.hummer.im.service.ChatService;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.featurelog.FeatureLog;
import com.yy.base.logger.MLog;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.IMsgReqCallback;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.proto.GlobalBanInterface;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.im.MsgProtocolHelper;
import com.yy.im.cim.CimMsgItem;

import common.Header;

import ikxd.msg.ERet;
import ikxd.msg.IM;
import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;
import ikxd.msg.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName MsgProtocolProxy
 * @Description 消息请求代理类，监听消息切换(协议切换逻辑)，支持原有协议与CIM消息
 */
public enum MsgProtocolProxy {
    /**
     * The single enum constant makes this a process-wide singleton, so the CIM listener field is
     * shared by every caller.
     */
    INSTANCE;
    private static final String TAG = "[Hago-CIM]";

    /**
     * Callback for converted incoming messages. In the shown callers, each onMessages list holds
     * exactly one MsgData.
     */
    public interface MsgListener {
        /**
         * 处理消息
         */
        void onMessages(List<MsgData> list);

        /**
         * 撤回消息
         */
        void onRevoke(Message message);
    }

    /**
     * 设置监听
     */
    public void registerCIMListener(MsgListener l) {
        // Only the first call builds and subscribes a listener. Later calls are ignored, and the
        // MsgListener they pass is never used.
        if (cimMsgListener == null) {
            cimMsgListener = new CimMessageListener(l);
        }
    }

    /**
     * Stays null until registerCIMListener runs. Once set, it is never replaced or unsubscribed.
     */
    private CimMessageListener cimMsgListener = null;

    /**
     * 监听CIM消息，转MsgData格式回调
     */
    private class CimMessageListener implements ChatService.MessageListener {
        private MsgListener listener = null;

        /**
         * Building an instance subscribes it to ChatService immediately, passing null as the first
         * argument, so construction must happen only once to avoid duplicate deliveries.
         */
        CimMessageListener(MsgListener l) {
            listener = l;
            HMR.getService(ChatService.class).addMessageListener(null, this);
        }

        @Override
        public void beforeSendingMessage(@NonNull Message message) {

        }

        @Override
        public void afterSendingMessage(@NonNull Message message) {

        }

        @Override
        public void beforeReceivingMessage(@NonNull Message message) {

        }

        @Override
        public void afterReceivingMessage(@NonNull Message message) {
            // Only CimMsgItem contents and server Notification contents go on. Any other content
            // type is dropped here.
            if (!(message.getContent() instanceof CimMsgItem)
                    && !(message.getContent() instanceof com.hummer.im.model.chat.contents.Notification)) {
                return;
            }
            // The switch is read for each message. While it is off, CIM messages are ignored
            // entirely, including notifications.
            final boolean isSwitch = MsgProtocolSwitch.INSTANCE.isSwitch();
            if (FeatureLog.isLogLevelBlowInfo()) {
                FeatureLog.i("FTMessage", "recv cim msg, isSwitch:%s, message:%s", isSwitch, message);
            }
            if (isSwitch) {
                // 服务器返通知
                if (message.getContent() instanceof com.hummer.im.model.chat.contents.Notification) {
                    // Notifications carry a JSON payload rather than a CimMsgItem, so they take a
                    // separate parsing path and then return.
                    handleNotification(message);
                    return;
                }

                List<MsgData> list = new ArrayList<>();
                CimMsgItem msgItem = (CimMsgItem) message.getContent();
                PushContent pushContent = message.getPushContent();
                // The receiver uid is the current account, and the uuid's hashCode feeds the
                // derived seq (see createMsgData).
                MsgData data = createMsgData(message.getSender().getId(), AccountUtil.getUid(), message.getTimestamp(),
                        message.getUuid().hashCode(), msgItem, pushContent, message.getUuid());
                list.add(data);

                // The server echoes the user's own sends back. These are dropped unless their
                // inner type is kMsgInnerRechargeGift, which is still delivered to the listener.
                boolean isFromSelf = AccountUtil.getUid() == message.getSender().getId();
                boolean isGiftInner = data.getMsgInnertype() == MsgInnerType.kMsgInnerRechargeGift.getValue();
                //过滤自己发的消息
                if (isFromSelf && !isGiftInner) {
                    MLog.warn(TAG, "send by myself uuid:" + message.getUuid());
                    return;
                } else {
                    if (listener != null) {
                        listener.onMessages(list);
                    } else {
                        MLog.warn(TAG, "no msg item handler for MsgProtocolProxy");
                    }
                }
            }
        }

        /**
         * Revokes are forwarded whatever the switch state, unlike received messages.
         */
        @Override
        public void onRevokeMessage(@NonNull Message message) {
            MLog.debug(TAG, "onRevokeMessage = " + message);
            if (listener != null) {
                listener.onRevoke(message);
            }
        }

        /**
         * Deletions are only logged. Nothing is forwarded to the MsgListener.
         */
        @Override
        public void onDeleteMessage(@NonNull Message message) {
            MLog.debug(TAG, "onRevokeMessage = " + message);
        }

        /**
         * Decodes the notification bytes as JSON and builds a CimMsgItem from that object, then
         * follows the same MsgData conversion as regular messages. Any Throwable while parsing or
         * dispatching is logged and swallowed, so the listener simply gets nothing.
         */
        private void handleNotification(Message message) {
            if (FeatureLog.isLogLevelBlowInfo()) {
                FeatureLog.i("FTMessage", "recv notification msg");
            }

            List<MsgData> list = new ArrayList<>();
            try {
                com.hummer.im.model.chat.contents.Notification notification =
                        (com.hummer.im.model.chat.contents.Notification) message.getContent();
                // new String(byte[]) decodes with the platform default charset.
                JSONObject obj = JsonParser.obtainJSONObject(new String(notification.getNotification()));
                CimMsgItem msgItem = new CimMsgItem(obj);
                if (msgItem == null) {
                    MLog.warn(TAG, "parse notify content to msgitem null:" + message.getContent());
                    return;
                }

                // Unlike afterReceivingMessage, self-sent notifications are dropped with no
                // recharge-gift exception.
                if (AccountUtil.getUid() == message.getSender().getId()) {
                    MLog.warn(TAG, "send by myself uuid:" + message.getUuid());
                    return;
                }
                PushContent pushContent = message.getPushContent();
                MsgData data = createMsgData(message.getSender().getId(), AccountUtil.getUid(), message.getTimestamp(),
                        message.getUuid().hashCode(), msgItem, pushContent, message.getUuid());
                list.add(data);

                if (listener != null) {
                    listener.onMessages(list);
                } else {
                    MLog.warn(TAG, "no msg item handler for MsgProtocolProxy");
                }
            } catch (Throwable e) {
                MLog.warn(TAG, "parse notify content to msgitem null:" + message.getContent());
                return;
            }

        }
    }

    /**
     * Builds MsgData from a CIM message. A null pushContent yields empty strings for avatar, push
     * content, payload and title, and msgType is always kMsgTypeUser.
     */
    private MsgData createMsgData(Long from, Long my, Long time, Integer hashCode, CimMsgItem msg,
                                  PushContent pushContent, String uuid) {
        MsgData data = new MsgData();
        data.setAvatar(pushContent == null ? "" : pushContent.getIconUrl());
        data.setFromUid(from);
        data.setMsg(msg.getMsg());
        data.setMsgInnertype(msg.getInnerType());
        data.setMsgType(MsgType.kMsgTypeUser.getValue());
        data.setPushContent(pushContent == null ? "" : pushContent.getContent());
        data.setPushid(msg.getPushId());
        // The payload bytes are decoded with the platform default charset.
        data.setPushPayload(pushContent == null ? "" : new String(pushContent.getPayload()));
        data.setPushTitle(pushContent == null ? "" : pushContent.getTitle());
        data.setSendTime(time);
        data.setUuid(uuid);
        // Long arithmetic puts whole seconds in the upper part and the hash remainder in the low
        // 16 bits. For example, time 5000 ms with hashCode 70000 gives 5*65536 + 4464 = 332144. A
        // negative hashCode such as -1 gives a negative remainder: 327680 - 1 = 327679.
        data.setSeq(String.valueOf(time / 1000 * 65536 + hashCode % 65536));
        // The session id is derived from the sender and current-user pair.
        data.setSessionId(Utils.getSessionId(from, my));
        return data;
    }

    /**
     * 发送消息的回调接口
     */
    public interface SendCallback {
        /**
         * 发送成功，但并不意味着对方已经收到信息
         *
         * @param result 消息发送后的返回
         */
        void onSendSuccess(MsgRequestResult result);

        /**
         * 发送失败
         *
         * @param reason 失败的原因
         */
        void onSendFailed(long code, String reason);
    }

    /**
     * Result of a legacy pull. The caller acknowledges the received uuids afterwards through the
     * supplied AckCallback.
     */
    public interface PullCallback {
        /**
         * 成功拉到数据
         *
         * @param ack 拉到数据后用于回传ack
         */
        void onPulled(List<MsgData> list, AckCallback ack);

        /**
         * 拉取消息失败
         */
        void onPullFailed(long code, String reason);

        /**
         * Passed with each pulled batch. Calling onAck sends the legacy ack, using the header of
         * the pull response that delivered the batch.
         */
        interface AckCallback {
            /**
             * 收到消息后的异步ack,
             *
             * @param uuids 确认收到的uuid列表
             */
            void onAck(List<String> uuids);
        }
    }

    /**
     * 消息拉取
     *
     * @param count    拉取请求的数量参数
     * @param callback 拉取消息的回调
     */
    public void pullMsg(final int count, final PullCallback callback) {

        // A legacy pull request is made only when the switch is off and the websocket is
        // connected. Otherwise only a log line is written, and the callback is never invoked.
        final boolean isSwitch = MsgProtocolSwitch.INSTANCE.isSwitch();
        if (FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i("FTMessage", "pullMsg, isSwitch:%s", isSwitch);
        }
        if (!isSwitch && ProtoManager.getInstance().isWSConnected()) {
            final IM imRquest = MsgProtocolHelper.Instance.initPullMsgReq(count);
            MsgProtocolHelper.Instance.sendRequest(imRquest, new IMsgReqCallback<IM>() {

                @Override
                public void onSucceed(IM protoMsg) {
                    handlePullResponse(protoMsg);
                }

                @Override
                public void onFailed(long code, String reason) {
                    if (callback != null) {
                        callback.onPullFailed(code, reason);
                    }
                }

                // A null response, a null pull_msg_res or a null msgs list returns silently, so
                // the callback gets neither onPulled nor onPullFailed.
                private void handlePullResponse(IM protoMsg) {
                    if (protoMsg == null || protoMsg.pull_msg_res == null) {
                        return;
                    }

                    List<MsgItem> list = protoMsg.pull_msg_res.msgs;
                    if (list == null) {
                        return;
                    }

                    List<MsgData> dataList = new ArrayList<>();
                    for (MsgItem item : list) {
                        // Each MsgItem goes through the MsgItem overload, which copies server
                        // fields directly instead of deriving seq and session id.
                        MsgData data = createMsgData(item);
                        dataList.add(data);
                    }

                    if (callback != null) {
                        // The anonymous AckCallback captures protoMsg, so each ack reuses the
                        // header of its own pull response.
                        callback.onPulled(dataList, new PullCallback.AckCallback() {
                            @Override
                            public void onAck(List<String> uuids) {
                                // A null or empty uuid list sends no ack request.
                                if (uuids == null || uuids.size() == 0) {
                                    return;
                                }

                                ackMsg(uuids, protoMsg.header);
                            }
                        });
                    }
                }
            }, true);
        } else {
            if (FeatureLog.isLogLevelBlowInfo()) {
                FeatureLog.i("FTMessage", "CIM\u62c9\u53d6\u6d88\u606f");
            }
        }
    }

    /**
     * 必要回传消息响应
     */
    final void ackMsg(List<String> uuids, common.Header header) {
        // The switch is read again here. If it turned on between pull and ack, no legacy ack is
        // sent.
        final boolean isSwitch = MsgProtocolSwitch.INSTANCE.isSwitch();
        if (FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i("FTMessage", "ackMsg, isSwitch:%s", isSwitch);
        }
        if (!isSwitch) {
            final IM ackMsgRequest = MsgProtocolHelper.Instance.initAckMsgReq(uuids, header);
            // The ack is fire-and-forget: no callback is passed, so a failed ack goes unreported.
            MsgProtocolHelper.Instance.sendRequest(ackMsgRequest, null, false);
        } else {
            if (FeatureLog.isLogLevelBlowInfo()) {
                FeatureLog.i("FTMessage", "CIM Not Impl,ToDo");
            }
        }
    }

    /**
     * 发送消息
     *
     * @param param    消息参数,必传非空
     * @param callback 回调
     */
    public void sendMsg(String url, final long toUid, final ImMsgReqParam param, final SendCallback callback) {
        final boolean isSwitch = MsgProtocolSwitch.INSTANCE.isSwitch();
        if (FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i("FTMessage", "sendMsg, isSwitch:%s", isSwitch);
        }

        //拦截封禁的消息
        if (GlobalBanInterface.INSTANCE.isBandAction() && param != null) {
            // The ban check runs before choosing a transport. Listed inner types fail with code -1
            // after the ban dialog is shown, while other types, or a null param, continue.
            final long innerType = param.getInnerType();
            if (MsgInnerType.kMsgInnerBigEmoji.getValue() == innerType
                    || MsgInnerType.kMsgInnerEm.getValue() == innerType
                    || MsgInnerType.kMsgInnerTxt.getValue() == innerType
                    || MsgInnerType.kMsgInnerPic.getValue() == innerType
                    || MsgInnerType.kMsgInnerGif.getValue() == innerType
                    || MsgInnerType.kMsgInnerIMTxtPic.getValue() == innerType
                    || MsgInnerType.kMsgInnerVoice.getValue() == innerType
                    || MsgInnerType.kMsgInnerIndependentGameInvite.getValue() == innerType
                    || MsgInnerType.kMsgInnerPK.getValue() == innerType
                    ) {
                GlobalBanInterface.INSTANCE.notifyBanDialog();
                String errorMsg = "ban action error: " + innerType;
                MLog.error(TAG, errorMsg);
                if (callback != null) {
                    callback.onSendFailed(-1, errorMsg);
                }
                return;
            }

        }

        if (!isSwitch) {
            // Legacy path: the param is serialised into an IM request and answered through
            // IMsgReqCallback.
            final IM imRequest = MsgProtocolHelper.Instance.initMsgReq(param);
            MsgProtocolHelper.Instance.sendRequest(imRequest, new IMsgReqCallback<IM>() {
                @Override
                public void onSucceed(IM protoMsg) {
                    handleSendResponse(protoMsg);
                }

                @Override public void onFailed(long code, String reason) {
                    if (callback != null) {
                        callback.onSendFailed(code, reason);
                    }
                }

                // A null response or a null send_msg_res ends without calling the callback. With
                // no callback, the send-success notification is skipped as well.
                private void handleSendResponse(IM protoMsg) {
                    if (protoMsg == null || protoMsg.send_msg_res == null) {
                        return;
                    }

                    if (callback != null) {
                        MsgRequestResult result = new MsgRequestResult();
                        result.setSendTime(protoMsg.send_msg_res.send_time);
                        result.setMsgSeq(protoMsg.send_msg_res.seq);
                        // The uri and server seq come from the server response here. The CIM path
                        // instead fills a fixed kUriSendMsgRes and the message uuid.
                        result.setUri(protoMsg.uri);
                        result.setServerSeq(protoMsg.send_msg_res.server_seq);
                        callback.onSendSuccess(result);

                        // Types from kMsgInnerPlaceholdMin upward do not post SEND_IM_MSG_SUCCESS.
                        if (param.getInnerType() < MsgInnerType.kMsgInnerPlaceholdMin.getValue()) {
                            MsgProtocolProxy.this.notifySendMsgSuccess(toUid);
                        }
                    }
                }
            }, false);
        } else {
            // When the CIM service is missing or not opened, the method returns without calling
            // the callback.
            ICIMService cimService = (ICIMService) ServiceManagerProxy.getServiceManager().getService(ICIMService.class);
            if (cimService == null || !cimService.isOpened()) {
                return;
            }

            final Message message = new Message();
            CimMsgItem msgItem = new CimMsgItem(0L, param.getInnerType(), param.getMsg());
            // Push data is attached only for types isNeedPush accepts. A null push content or url
            // becomes an empty string, but getPushPayload() must not be null because getBytes() is
            // called on it.
            if (isNeedPush(param.getInnerType())) {
                com.hummer.im.model.chat.PushContent content =
                        new com.hummer.im.model.chat.PushContent(param.getPushTitle(),
                                param.getPushContent() == null ? "" : param.getPushContent(),
                                param.getPushPayload().getBytes(), url == null ? "" : url);
                // push参数超上限,直接回调成功
                if (content == null) {
                    if (callback != null) {
                        if (FeatureLog.isLogLevelBlowInfo()) {
                            FeatureLog.i("FTMessage", "CIM\u6d88\u606f\u53d1\u9001:push\u53c2\u6570\u8d85\u8fc7\u9650\u5236");
                        }
                        MsgRequestResult result = new MsgRequestResult();
                        result.setSendTime(System.currentTimeMillis());
                        result.setMsgSeq(String.valueOf(System.currentTimeMillis()));
                        result.setUri(Uri.kUriSendMsgRes);
                        result.setServerSeq(message.getUuid());
                        callback.onSendSuccess(result);
                    }
                    return;
                }
                message.setPushContent(content);
            }

            // The receiver is the target uid, and the content is the CimMsgItem built from the
            // param's inner type and msg.
            message.setReceiver(new User(toUid));
            message.setContent(msgItem);

            HMR.getService(ChatService.class).send(message, new HMR.Completion() {
                @Override
                public void onSuccess() {
                    if (FeatureLog.isLogLevelBlowInfo()) {
                        FeatureLog.i("FTMessage", "CIM\u6d88\u606f\u53d1\u9001\u6210\u529f");
                    }
                    if (callback == null) {
                        return;
                    }
                    MsgRequestResult result = new MsgRequestResult();
                    // The timestamp is read after a successful send, and the seq is local clock
                    // millis rather than a server value.
                    result.setSendTime(message.getTimestamp());
                    result.setMsgSeq(String.valueOf(System.currentTimeMillis()));
                    result.setUri(Uri.kUriSendMsgRes);
                    // CIM results carry the message uuid and leave serverSeq unset.
                    result.setUuid(message.getUuid());
                    callback.onSendSuccess(result);

                    if (param.getInnerType() < MsgInnerType.kMsgInnerPlaceholdMin.getValue()) {
                        MsgProtocolProxy.this.notifySendMsgSuccess(toUid);
                    }
                }

                @Override
                public void onFailed(final com.hummer.im.Error error) {
                    if (FeatureLog.isLogLevelBlowInfo()) {
                        FeatureLog.i("FTMessage", "CIM\u6d88\u606f\u53d1\u9001\u5931\u8d25, error: " + error);
                    }
                    if (callback == null) {
                        return;
                    }
                    // kRetAIIllegalImage is reported to the caller as a success, but with no uuid
                    // and no SEND_IM_MSG_SUCCESS notification.
                    if (error.code == ERet.kRetAIIllegalImage.getValue()) {
                        MsgRequestResult result = new MsgRequestResult();
                        result.setSendTime(message.getTimestamp());
                        result.setMsgSeq(String.valueOf(System.currentTimeMillis()));
                        result.setUri(Uri.kUriSendMsgRes);
                        callback.onSendSuccess(result);
                    } else {
                        // All other errors pass the ChatService error code and description
                        // straight through.
                        callback.onSendFailed(error.code, error.desc);
                    }

                }
            });
        }
    }

    /**
     * 撤回消息
     */
    public void revokeMsg(final ImMsgReqParam param, final IMsgReqCallback callback) {
        // Revoke always uses ChatService, whatever the switch state. The message is rebuilt from
        // the param's uuid and uids, with the current time, and on success the callback receives
        // that Message object.
        final Message message = new Message();
        message.setUuid(param.getUuid());
        message.setSender(new User(param.getFromUid()));
        message.setReceiver(new User(param.getToUid()));
        message.setTimestamp(System.currentTimeMillis());
        HMR.getService(ChatService.class).revoke(message, new HMR.Completion() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSucceed(message);
                }
            }

            @Override
            public void onFailed(com.hummer.im.Error error) {
                if (callback != null) {
                    callback.onFailed(error.code, error.desc);
                }
            }
        });
    }

    /**
     * 从服务器端消息创建
     */
    final MsgData createMsgData(MsgItem item) {
        // Copies the server MsgItem field by field. Unlike the CIM overload, seq and session id
        // come from the server, and no uuid is set.
        MsgData data = new MsgData();
        data.setAvatar(item.avatar);
        data.setFromUid(item.from_uid);
        data.setMsg(item.msg);
        data.setMsgInnertype(item.msg_innertype);
        data.setMsgType(item.msg_type);
        data.setPushContent(item.push_content);
        data.setPushid(item.pushid);
        data.setPushContent(item.push_content);
        data.setPushPayload(item.push_payload);
        data.setPushTitle(item.push_title);
        data.setSendTime(item.send_time);
        data.setSeq(item.seq);
        data.setSessionId(item.session_id);
        return data;
    }

    /**
     * Placeholder types in the inclusive range kMsgInnerPlaceholdMin..kMsgInnerPlaceholdMax get no
     * push, and neither do PK accept/reject/cancel or the two like types. Every other type returns
     * true.
     */
    private boolean isNeedPush(long innter) {
        // 占位符消息不需要push
        if (innter >= MsgInnerType.kMsgInnerPlaceholdMin.getValue()
                && innter <= MsgInnerType.kMsgInnerPlaceholdMax.getValue()) {
            return false;
        }

        if (innter == MsgInnerType.kMsgInnerAcceptPk.getValue()
                || innter == MsgInnerType.kMsgInnerRejectPk.getValue()
                || innter == MsgInnerType.kMsgInnerCancelPk.getValue()
                || innter == MsgInnerType.kMsgInnerGLike.getValue()//g圈点赞
                || innter == MsgInnerType.kMsgInnerBBSLike.getValue()//帖子点赞
        ) {
            return false;
        }
        return true;
    }

    /**
     * Broadcasts SEND_IM_MSG_SUCCESS on the global NotificationCenter, with the target uid boxed
     * into extObj for listeners.
     */
    private void notifySendMsgSuccess(long toUid) {
        Notification n = Notification.obtain(NotificationIdDef.SEND_IM_MSG_SUCCESS);
        n.extObj = toUid;
        NotificationCenter.getGlobalInstance().notify(n);
    }

}
