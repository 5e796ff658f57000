/*
 * Connects the IM SDK to the app's own websocket protocol layer through a singleton. init
 * registers a Channel implementation backed by this module and starts the SDK. open clears old
 * group subscriptions, checks the server-side switch and opens the SDK with language and push
 * tags, and reset undoes that work. Incoming CIM pushes arrive through two listeners registered
 * with the proto manager and fan out to the SDK notification handlers, which are kept in a shared,
 * synchronized set. A recurring inspector task queries the switch again every five minutes and
 * closes or reopens the SDK when the answer flips, so calls must run init first and then open.
 */
package com.yy.im.cim;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hummer.im.HMR;
import com.hummer.im._internals.log.Log;
import com.hummer.im._internals.shared.ServiceProvider;
import com.hummer.im.model.id.User;
import com.hummer.im.service.Channel;
import com.hummer.im.service.MQService;
import com.yy.appbase.account.AccountUtil;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.VersionUtil;
import com.yy.hiyo.im.base.PushTagManager;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.ICIMProtoCallback;
import com.yy.hiyo.proto.callback.ICIMProtoNotify;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.im.protocol.MsgProtocolSwitch;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.ihago.base.srv.pubsubgroup.ClearGroupReq;
import net.ihago.base.srv.pubsubgroup.ClearGroupRes;
import net.ihago.im.api.imcheck.CheckUseCimRequest;
import net.ihago.im.api.imcheck.CheckUseCimResponse;

public enum CIMModule {
    INSTANCE;
    /**
     * Time the channel last reported connected. It stays 0 until notifyChannelConncected runs, and
     * reportTemporary skips reporting while it is 0.
     */
    private long mConnectedTS = 0;
    /**
     * Set true only after every step in init's try block completes without throwing. open, reset
     * and the inspector check it before doing anything.
     */
    private static boolean sInitSuccess = false;
    /**
     * While this is non-null, init skips all setup and only returns the stored flag. reset clears
     * it so that a later init builds a new host.
     */
    private static Channel sChannel = null;
    private static final String TAG = "[Hago-CIM]";
    private long mAppId = 0L;
    private String region;
    private long mMySelfUid = 0L;
    /**
     * Last value handed out by uniqueSeq, seeded from the clock so that sequence numbers start
     * near the current time.
     */
    private long mSeq = System.currentTimeMillis();

    /**
     * Holds at most one SDK state listener: the channel host replaces it on add and clears it on
     * remove.
     */
    Channel.StateChangedListener mChanneStateListener;

    /**
     * Returns whether setup has succeeded. When a channel already exists it performs no setup and
     * only reports the stored flag.
     */
    public boolean init(Context context, long appId, String region) {
        if (sChannel == null) {
            // 6 = error, 4 = info
            Log.setLogger((level, msg) -> {
                if (6 == level) {
                    MLog.error(TAG, msg);
                } else if (4 == level) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, msg);
                    }
                } else {
                    if (RuntimeContext.sIsDebuggable) {
                        MLog.debug(TAG, msg);
                    }
                }
            });

            try {
                // Registering the host as the Channel service makes the SDK's Channel lookups
                // resolve to this host, which sends through the app's proto manager.
                sChannel = new CimModuleCallbackHost(this);
                ServiceProvider.register(Channel.class, sChannel);

                // HMR.init is skipped once an earlier init has succeeded, so only the channel and
                // the codec are registered again after a reset.
                if (!sInitSuccess) {
                    HMR.init(context, appId, null);
                }

                CimMsgItem.installCodec();
                this.region = region;
                // The first switch check runs 20 seconds later; after that the inspector
                // reschedules itself every period.
                YYTaskExecutor.execute(inspector, 20000L);
                sInitSuccess = true;
            } catch (Throwable e) {
                // Any throw above leaves the flag false, so open and reset return early until an
                // init succeeds.
                sInitSuccess = false;
                MLog.error(TAG, "Init CIM error:" + e);
            }
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "channel: %@",
                    HMR.getService(Channel.class));
        }
        return sInitSuccess;
    }

    /**
     * Records the connection time that reportTemporary compares against request start times, then
     * tells the SDK state listener if one is set.
     */
    public void notifyChannelConncected() {
        mConnectedTS = System.currentTimeMillis();
        if (mChanneStateListener != null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "notify ws connected");
            }
            mChanneStateListener.onChannelConnected();
        }
    }

    /**
     * Listens on uri 1, whose pushes reach handlers as private IM pushes; the listener below uses
     * uri 2 for group system messages.
     */
    protected final NotifyListener mNotifyListener = new NotifyListener(1);
    protected final NotifyListener mGroupNotifyListener = new NotifyListener(2);
    /**
     * Every access locks on the set itself, so adding or removing a handler cannot overlap with
     * delivery of a push.
     */
    private final Set<Channel.NotificationHandler> handlers = new HashSet<>();

    void addHandler(final Channel.NotificationHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    void removeHandler(final Channel.NotificationHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public interface OpenCallback {
        /**
         * called on success.
         */
        void onSuccess2();

        /**
         * called on failed.
         *
         * @param code error code
         * @param desc error description
         */
        void onFailed2(int code, String desc);
    }

    /**
     * Bridges one proto-manager uri to the SDK. Each raw push body is passed unchanged to every
     * registered handler, under a fixed service name and a function name chosen by notifyType. A
     * type other than 1 or 2 delivers nothing.
     */
    private class NotifyListener implements ICIMProtoNotify<byte[]> {
        private int notifyType;

        public NotifyListener(int type) {
            notifyType = type;
        }

        @Override
        public int uri() {
            return notifyType;
        }

        @Override
        public void onNotify(@NonNull byte[] raw) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "on new cim msg notify");
            }
            // Handlers run while the lock is held, so add and remove calls from other threads wait
            // until delivery finishes.
            synchronized (handlers) {
                for (Channel.NotificationHandler handler : handlers) {
                    if (notifyType == 1) {
                        handler.onNotify("service_api_gateway",
                                "cim.proto.PushService.IMPushMsg",
                                raw);
                    } else if (notifyType == 2) {
                        handler.onNotify("service_api_gateway",
                                "cim.proto.PushService.IMPushGroupSysMsg",
                                raw);
                    }
                }
            }
        }
    }

    /**
     * Starts the SDK for a user, and the callback a may be null. It fails at once if init has not
     * succeeded or the uid is not positive. It succeeds at once when the same uid is already open.
     */
    public void open(final long myselfUid, final OpenCallback a) {
        if (!sInitSuccess) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "not init for cim");
            }
            if (a != null) {
                a.onFailed2(-1, "cim not init!");
            }
            return;
        }
        if (myselfUid <= 0) {
        	if (a != null) {
        		a.onFailed2(-1, "no uid for cim!");
			}
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "no uid for cim");
            }
            return;
        }
        if (mMySelfUid == myselfUid && HMR.getState() == HMR.State.Opened) {
        	if (a != null) {
				a.onSuccess2();
			}
			return;
		}

		//clear group subscriptions
		clearSubscribe(myselfUid);

		// The uid is stored before the switch check, so a later call with the same uid
		// short-circuits above once the SDK state is Opened.
		mMySelfUid = myselfUid;
		MLog.info(TAG, "open for cim, uid:" + mMySelfUid);

        // There are three cases. A stored switch that is on opens with continuous fetch. A switch
        // that was never fetched asks the server, and the reply decides whether to open. A switch
        // that was fetched and is off fails the callback.
        if (MsgProtocolSwitch.INSTANCE.loadSwitch(myselfUid)) {
            open(myselfUid, MQService.FetchStrategy.Continuously, a);
        } else if(!MsgProtocolSwitch.INSTANCE.hasFetch()) {
            requestSwitch(a);
        }else {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "The switch is not open for cim.");
            }
            if (a != null) {
                a.onFailed2(-1, "switch is not open for cim");
            }
        }

        // Both push listeners are registered on every path past the uid checks, even when the open
        // fails; reset unregisters them.
        ProtoManager.getInstance().registerCIMNotify(mNotifyListener);
        ProtoManager.getInstance().registerCIMNotify(mGroupNotifyListener);
    }

	/**
	 * Asks the server to drop all group subscriptions for the uid. The outcome is only logged, and
	 * both retry hooks return false, so a timeout or error is not retried and open carries on
	 * regardless.
	 */
	private void clearSubscribe(long myselfUid) {
    	long uid = myselfUid;
		ClearGroupReq req = new ClearGroupReq.Builder()
				.seqid(uniqueSeq())
				.uid(uid)
				.build();
		ProtoManager.getInstance().sendRpc(req, new IProtoCallback<ClearGroupRes>() {
			@Override
			public void onResponse(@NonNull ClearGroupRes response, long responseId, String hiido) {
				if (MLog.isLogLevelBlowInfo()) {
					MLog.info(TAG, "clear group success, uid: " + uid);
				}
			}

			@Override
			public boolean retryWhenTimeout(boolean needRetry) {
				MLog.error(TAG, "clear group req, retryWhenTimeout:%b, uid:%d", needRetry, uid);
				return false;
			}

			@Override
			public boolean retryWhenError(boolean needRetry, String uriStr, int errorCode) {
				MLog.error(TAG, "clear group req, retryWhenTimeout:%b, reason:%s, code:%d, uid:%d", needRetry, uriStr,
						errorCode, uid);
				return false;
			}
		});
	}


    /**
     * Unregisters both push listeners, forgets the uid, closes the SDK, drops the channel so the
     * next init rebuilds it, and stops the inspector. It does nothing before a successful init.
     */
    public void reset() {
        if (!sInitSuccess) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "not init for cim");
            }
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "reset cim");
        }
        ProtoManager.getInstance().unregisterCIMNotify(mNotifyListener);
        ProtoManager.getInstance().unregisterCIMNotify(mGroupNotifyListener);
        mMySelfUid = 0L;
        HMR.close(null);
        sChannel = null;
        YYTaskExecutor.removeTask(inspector);
    }

    /**
     * Builds the push tags and calls HMR.open. The callback receives success, or the SDK's error
     * code and text, falling back to -1 and empty text when the SDK passes no error object.
     */
    private void open(final long myselfUid, MQService.FetchStrategy strategy, final OpenCallback a) {
        if (!sInitSuccess) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "not init for cim");
            }
            if (a != null) {
                a.onFailed2(-1, "cim init fail!");
            }
            return;
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "start open cim:" + myselfUid + ",msg sync strategy:" + strategy);
        }

        Set<String> pushTags = new HashSet<>();
        String lang = SystemUtils.getLang();
        pushTags.add(lang);
        if (!PushTagManager.isInited()) {
            PushTagManager.initTag();
        }
        List<String> tagsList = PushTagManager.getTagList();
        if (tagsList == null || tagsList.isEmpty()) {
            MLog.error(TAG, "no push tags for uid:" + myselfUid);

        } else {
            int tagSize = tagsList.size();
            // Only entries at odd indexes are added, and one containing country_ is lower-cased
            // first. For example, the list [a, b, c, country_US] adds b and country_us, while a
            // one-item list adds nothing.
            for (int i = 1; i < tagSize; i += 2) {
                String tmpStr = tagsList.get(i);
                if (tmpStr != null && tmpStr.contains("country_")) {
                    tmpStr = tmpStr.toLowerCase();
                }
                pushTags.add(tmpStr);
            }
        }

        HMR.Completion completion = new HMR.Completion() {

            @Override
            public void onSuccess() {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "open success!");
                }
                if (a != null) {
                    a.onSuccess2();
                }
            }

            @Override
            public void onFailed(com.hummer.im.Error error) {
                if (error != null) {
                    MLog.error(TAG, "open error code:%d, tips:%s!", error.code, error.desc);
                    if (a != null) {
                        a.onFailed2(error.code, error.desc);
                    }
                } else {
                    if (a != null) {
                        a.onFailed2(-1, "");
                    }
                    MLog.error(TAG, "open error code:%d, tips:%s!", -1, "");
                }

            }
        };
        HMR.open(myselfUid, region, pushTags, completion);
    }

    /**
     * Reports a switch-request result only while the websocket is connected and the request
     * started no more than 5000 ms before the connection. For example, with a connection at 10000,
     * a start at 6000 gives a gap of 4000 and is reported, while a start at 4000 gives a gap of
     * 6000 and is only logged.
     */
    private void reportTemporary(long startTs,String uri, long time, int code,String tag,long logID) {
        if (!(ProtoManager.getInstance().isWSConnected()) || 0 == mConnectedTS) {
            return;
        }
        if (startTs >= mConnectedTS || mConnectedTS - startTs <= 5000) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(TAG, "report one uri:" + uri + ",code:" + code);
            }
            // The code is sent as a decimal string formatted with Locale.US, so its digits stay
            // ASCII.
            HiidoStatis.reportReturnCode(50216, uri, time, String.format(Locale.US, "%d", code));
        } else {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "may be no net work for cim");
            }
        }
    }

    /**
     * Five minutes in milliseconds (300000) between switch checks.
     */
    private final int period = 5 * 60 * 1000;
    /**
     * Queries the switch without a callback, then removes any pending copy of itself before
     * scheduling again, so only one run stays queued.
     */
    private final Runnable inspector = new Runnable() {
        @Override
        public void run() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "run timer for CIM Check Switch");
            }
            if (!sInitSuccess) {
                return;
            }
            requestSwitch(null);
            YYTaskExecutor.removeTask(this);
            YYTaskExecutor.execute(this,period);
        }
    };

    /**
     * Asks the server whether CIM should be used and brings the SDK in line with the answer. A
     * change from off to on closes and reopens the SDK with SkipFetched, a change from on to off
     * closes it, and no change fails the callback. open may be null.
     */
    private void requestSwitch(final OpenCallback open) {
        final long logId = System.currentTimeMillis();
        CheckUseCimRequest req = new CheckUseCimRequest.Builder()
                .self_uid(AccountUtil.getUid())
                .log_id(logId)
                .os_type("Android")
                .os_version(Build.VERSION.RELEASE)
                .model_name(Build.MODEL)
                .cim_sdk_version(HMR.getVersion())
                .hago_app_version(VersionUtil.getVersionWithoutSnpashot(RuntimeContext.sApplicationContext))
                .build();
        // Snapshot of the SDK user taken at send time; a reply arriving after the user has changed
        // is dropped.
        final User user = HMR.getMe();
        // Switch value before the request, compared with the reply to detect a flip.
        final boolean switchBefore = MsgProtocolSwitch.INSTANCE.isSwitch();
        // An array so the anonymous callback can count retries. Only element 0 is used, and
        // timeouts and errors share it.
        final Integer[] retryCount = {0, 0};
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "CIM Check Switch logId=" + logId + ",cimver=" + req.cim_sdk_version+",appver="+ req.hago_app_version);
        }
        final long startTs = System.currentTimeMillis();
        final String function = "CheckUseCim";
        ProtoManager.getInstance().sendCIMRpc("net.ihago.im.srv.imcheck",
                "ImCheck.CheckUseCim", req.encode(), new ICIMProtoCallback<byte[]>() {
            @Override
            public void onResponse(@Nullable byte[] body) {
                if (user != HMR.getMe()) {
                    MLog.error(TAG, "Overdue success response");
                    return;
                }
                CheckUseCimResponse resp = null;
                try {
                    if (body != null) {
                        // A decode failure lands in the catch below and reports code 2000; a null
                        // body reports 2001.
                        resp = (CheckUseCimResponse) CheckUseCimResponse.ADAPTER.decode(body);
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "Success CIM Check Switch logId=" + resp.log_id);
                        }
                        MsgProtocolSwitch.INSTANCE.setIsSwitch(resp.is_use_cim);
                        final long duration = System.currentTimeMillis() - startTs;
                        reportTemporary(startTs, function + "/" + mAppId, duration, 0, function, logId);
                        if (!switchBefore && MsgProtocolSwitch.INSTANCE.isSwitch()) {
                            HMR.close(null);
                            // The reopen uses the current account uid, not the uid an earlier open
                            // call received.
                            open(AccountUtil.getUid(), MQService.FetchStrategy.SkipFetched, open);
                        } else if (switchBefore && !MsgProtocolSwitch.INSTANCE.isSwitch()) {
                            HMR.close(null);
                        } else {
                            if (open != null) {
                                open.onFailed2(-1, "already open or switch is off");
                            }
                        }
                    } else {
                        MLog.error(TAG, "Invalid CIM Check Switch Response:" + resp);
                        reportTemporary(startTs, function + "/" + mAppId, 0, 2001, function, logId);
                        if (open != null) {
                            open.onFailed2(-1, "empty switch response");
                        }
                    }
                } catch (Exception e) {
                    MLog.error(TAG, "Invalid CIM Check Switch Response:" + e.getMessage());
                    reportTemporary(startTs, function + "/" + mAppId, 0, 2000, function, logId);
                    if (open != null) {
                        open.onFailed2(-1, "invalid switch response");
                    }
                }

            }

            @Override
            public boolean retryWhenTimeout(boolean needRetry) {
                MLog.error(TAG, "Timeout CIM Check Switch,retryCount:" + retryCount[0]);
                // The counter goes 0 to 1, then 1 to 2, then 2 to 3. The first two failures retry
                // when needRetry is set and the third gives up, so at most three sends happen.
                retryCount[0]++;
                if (needRetry && retryCount[0] < 3) {
                    return true;
                }
                reportTemporary(startTs, function + "/" + mAppId, 0, 1005, function, logId);
                if (open != null) {
                    open.onFailed2(-1, "switch request timeout");
                }
                return false;
            }

            @Override
            public boolean retryWhenError(boolean needRetry, String s, int error) {
                MLog.error(TAG, "Fail CIM Check Switch:" + s + ",retryCount:" + retryCount[0]);
                retryCount[0]++;
                // Error codes 4000, 4002, 4004 and 100 are never retried. They fail at once and
                // are reported under cproxy_error.
                if (needRetry && 4000 != error
                        && 4004 != error && 4002 != error &&
                        100 != error && retryCount[0] < 3) {
                    return true;
                }
                reportTemporary(startTs, "cproxy_error", 0L, error, "cproxy_error", logId);
                if (open != null) {
                    open.onFailed2(error, "switch request error");
                }
                return false;
            }
        });
    }

    /**
     * Returns strictly increasing ids, using the clock when it has passed the last value and
     * otherwise last plus one. For example, with a last value of 1000, a clock of 1000 gives 1001
     * and a clock of 1005 gives 1005. It is synchronized, so concurrent callers never receive the
     * same value.
     */
    public synchronized long uniqueSeq() {
        long curTime = System.currentTimeMillis();
        if (curTime > mSeq) {
            mSeq = curTime;
        } else {
            ++mSeq;
        }
        return mSeq;
    }
}
