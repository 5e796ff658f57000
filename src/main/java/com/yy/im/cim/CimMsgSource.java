/*
 * Acts as the IMsgSource that feeds chat SDK group messages to an IMsgReceiver. init stores the
 * receiver, registers two private MQ sources, installs the GroupCimMsg codec and registers the
 * shared listener, in that order. The listener and MessageDispatchTask read receiver and
 * taskExecutor through package-private access. Until init runs, the listener only logs incoming
 * messages.
 */
package com.yy.im.cim;

import com.hummer.im.HMR;
import com.hummer.im._internals.mq.Source;
import com.hummer.im.service.ChatService;
import com.hummer.im.service.MQService;
import com.yy.appbase.core.DefaultController;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.IQueueTaskExecutor;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.Environment;
import com.yy.hiyo.channel.base.ChannelDefine;
import com.yy.hiyo.channel.base.callback.IMsgReceiver;
import com.yy.hiyo.channel.base.service.IMsgSource;

public class CimMsgSource extends DefaultController implements IMsgSource{

    /**
     * One executor per instance, shared by every dispatch task this source queues.
     */
    IQueueTaskExecutor taskExecutor = YYTaskExecutor.createAQueueExcuter();
    IMsgReceiver receiver;
    /**
     * Built during field initialization with this, and the listener only stores the reference, so
     * nothing reads receiver before init.
     */
    private ChatService.MessageListener messageListener = new CimMessageListener(this);

    public CimMsgSource(Environment environment) {
        super(environment);
    }

    @Override
    public void init(IMsgReceiver msgSource) {
        receiver = msgSource;
        Source[] sources = new Source[2];
        sources[0] = new Source(new Source.Private("hago_channel"));
        sources[1] = new Source(new Source.Private("hago_channel_sig"));

        for (Source source : sources) {
            ((MQService) HMR.getService(MQService.class)).addSource(source);
        }

        // The codec is installed before the listener is registered, and the listener only acts on
        // GroupCimMsg content.
        GroupCimMsg.installCodec();
        ((ChatService) HMR.getService(ChatService.class)).addMessageListener(null, messageListener);
        if (!ChannelDefine.sUnEnableLog) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("CIMMsgSource", "init!");
            }
        }
    }

    @Override
    public String channelName() {
        // Passed to the receiver with each delivered message as the source name.
        return "cim_source";
    }
}
