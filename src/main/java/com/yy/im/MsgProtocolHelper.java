/*
 * Builds the IM protocol envelopes the chat code sends, and sends them. Three builders each wrap
 * one request (ack, send, pull) in an IM with the matching Uri and a header. sendRequest hands an
 * IM to ProtoManager and turns the response, timeout or error into onSucceed or onFailed on the
 * caller's callback. The enum has the single constant Instance and holds only static constants, so
 * there is no shared mutable state between calls.
 */
package com.yy.im;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.squareup.wire.AndroidMessage;
import com.yy.appbase.ui.toast.TopToastUtils;
import com.yy.base.featurelog.FeatureLog;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.IMsgReqCallback;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.hiyo.im.base.PushTagManager;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import common.Header;

import ikxd.msg.AckMsgReq;
import ikxd.msg.ERet;
import ikxd.msg.IM;
import ikxd.msg.PullMsgReq;
import ikxd.msg.SendMsgReq;
import ikxd.msg.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息协议相关
 *
 */

public enum  MsgProtocolHelper {
    Instance;

    private static final String TAG = "MsgProtocolHelper";
    public static final long TIME_OUT_ERROR_CODE = -10000L;
    public static final String  TIME_OUT_ERROR = "超時错误";

    /**
     * Unlike the other two builders, the header comes from the caller instead of ProtoManager;
     * front is always set true on the ack.
     */
    public IM initAckMsgReq(List<String> seqs, Header header){
        AckMsgReq.Builder ackMsgReq = new AckMsgReq.Builder();
        ackMsgReq.seqs(seqs);
        final AckMsgReq req =
                ackMsgReq.front(true)
                        .build();

        IM.Builder im = new IM.Builder();
        return
                im
                        .header(header)
                        .uri(Uri.kUriAckMsgReq)
                        .ack_msg_req(req)
                        .build();
    }

    /**
     * 拼装请求消息体
     *
     * @param param
     * @return
     */
    public IM initMsgReq(ImMsgReqParam param) {
        // Uses the current time in milliseconds as ts, which also becomes the message seq.
        return initMsgReq(param, System.currentTimeMillis());
    }

    public IM initMsgReq(ImMsgReqParam param, long ts) {
        // The header is fetched for ikxd_msg_d. The session id falls back to
        // Utils.getSessionId(from, to) when the param's id is null or empty. seq is ts as a
        // decimal string, so ts 12345 gives seq "12345", and two requests built with the same ts
        // carry the same seq.
        final Header header = ProtoManager.getInstance().getHeader("ikxd_msg_d");

        // 构造消息体
        SendMsgReq req = new SendMsgReq.Builder()
                .msg_type(param.getMsgType())
                .msg_innertype(param.getInnerType())
                .session_id(TextUtils.isEmpty(param.getSessionId()) ? Utils.getSessionId(param.getFromUid(), param.getToUid()) : param.getSessionId())
                .msg(param.getMsg())
                .seq(ts + "")
                .push_title(param.getPushTitle())
                .nopush(param.isNopush())
                .push_content(param.getPushContent())
                .push_payload(param.getPushPayload())
                .build();

        final IM.Builder im = new IM.Builder();
        IM imReq = im.header(header)
                .uri(Uri.kUriSendMsgReq)
                .send_msg_req(req)
                .build();

        if (FeatureLog.isLogLevelBlowInfo()) {
            FeatureLog.i("FTMessage", "sendMessage:%s ts:%s", param.getMsg(), ts);
        }

        return imReq;
    }

    public IM initPullMsgReq(long pullType) {
        List<String> tags = PushTagManager.getTagList();
        // Copies the tag list into a new ArrayList, so later changes to the list returned by
        // PushTagManager do not alter this request; a null list becomes an empty one.
        List<String> transferTags = tags == null ? new ArrayList<>() : new ArrayList<>(tags);
        PullMsgReq req = new PullMsgReq.Builder()
                .tags(transferTags)
                .pull_type(pullType).build();
        Header header = ProtoManager.getInstance().getHeader("ikxd_msg_d");

        final IM.Builder builder = new IM.Builder();
        builder.header(header);
        builder.uri(Uri.kUriPullMsgReq);
        IM imReq = builder.pull_msg_req(req).build();

        return imReq;
    }

    /**
     * 发送请求消息
     *
     * @param req      请求消息
     * @param callback 回调
     * @param autoCls 超时或出错时是否重试
     */
    public void sendRequest(final IM req, final IMsgReqCallback<IM> callback, final boolean autoCls) {
        ProtoManager.getInstance().send(req, new IProtoCallback<IM>() {
            @Override
            public void onResponse(@Nullable IM response) {
                handleResponse(response);
            }

            public void handleResponse(@Nullable IM response) {
                // A response succeeds when its header code is 0 or equals kRetAIIllegalImage; any
                // other code fails. Code 7 first shows the tip_im_server_overloaded toast on the
                // error background. A null response or null header fails with code -1.
                if (response != null && response.header != null) {
                    final Header header = response.header;
                    if(FeatureLog.isLogLevelBlowInfo()){
                        FeatureLog.i("FTMessage", "消息发送:"+ProtoManager.getInstance().getResponseError(FP.orInt(header.code)));
                    }
                    if (header.code != 0L
                            && header.code != ERet.kRetAIIllegalImage.getValue()) {

                        // 服務器拒絕處理
                        if (header.code == 7L) {
                            String error =  ResourceUtils.getString(R.string.tip_im_server_overloaded);
                            int displayGood = 0;
                            int color = ResourceUtils.getColor(com.yy.appbase.R.color.error_toast_bg);
                            TopToastUtils.showToast(error, displayGood, color, false);
                        }

                        // The callback may be null throughout; with null, only the toast and
                        // logging happen.
                        if (callback != null) {
                            callback.onFailed(header.code, ProtoManager.getInstance().getResponseError(FP.orInt(header.code)));
                        }
                    } else {
                        if (callback != null) {
                            callback.onSucceed((IM)response);
                        }
                    }
                } else {
                    FeatureLog.e("FTMessage", "转换Header出错:");
                    if (callback != null) {
                        callback.onFailed(-1L, "转换Header出错");
                    }
                }
            }

            // Reports failure with TIME_OUT_ERROR_CODE on every timeout, then asks for a retry
            // only when autoCls is true. With autoCls true, the callback therefore hears of the
            // failure while the retry still goes on.
            @Override
            public boolean retryWhenTimeout(boolean defaultRetry) {
                if(callback != null){
                    callback.onFailed(TIME_OUT_ERROR_CODE, MsgProtocolHelper.TIME_OUT_ERROR);
                }
                return autoCls;
            }

            @Override
            public boolean retryWhenError(boolean defaultRetry, String error, int errorCode) {
                if(callback != null){
                    callback.onFailed(errorCode, error);
                }
                if (errorCode == 4000 || errorCode == 4004 || errorCode == 4002) {
                    return false;
                }

                if(errorCode == 100){
                    return false;
                }
                return autoCls;
            }
        });
    }
}
