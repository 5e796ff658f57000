/*
 * Controller that owns the lifecycle of the CIMModule connection for the logged-in account: a
 * one-time init, opening with retries, and a reset when the account changes. The flags inited,
 * opened and opening record that lifecycle, and isOpened needs both inited and opened. Notify
 * sources and a roaming chat listener requested before opening are kept pending and replayed from
 * the open success callback. Notifications drive the order: init waits until app startup passes
 * three seconds or a websocket connects, and an account change resets the module and opens it
 * again for the new uid.
 */
package com.yy.im.cim;

import com.hummer.im.HMR;
import com.hummer.im._internals.mq.Source;
import com.hummer.im.service.MQService;
import com.hummer.im.service.RoamingService;
import com.hummer.im.service.RoamingService.RoamingChatListener;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.core.DefaultController;
import com.yy.appbase.data.NotifySourceBean;
import com.yy.appbase.envsetting.EnvSettingType;
import com.yy.appbase.envsetting.EnvSettings;
import com.yy.appbase.service.ICIMService;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.mvp.base.ExtensionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

public class CIMServer extends DefaultController implements ICIMService {

    /**
     * Set before CIMModule init runs, so a failed init is not tried again until an account change
     * clears this flag.
     */
    private boolean inited = false;
    boolean opened = false;
    /**
     * True while an open attempt is in flight; addNotifySources checks it so it does not start a
     * second open.
     */
    boolean opening = false;

    /**
     * Result of the last CIMModule init, returned by every initCIM call that is ignored.
     */
    private boolean cimInitResult = false;

    /**
     * Sources waiting for the module to open; the task in addNotifySources empties the list after
     * registering them with the MQ service.
     */
    List<NotifySourceBean> notifySources;
    /**
     * At most one pending roaming listener; a later call made before opening replaces it.
     */
    RoamingChatListener roamingListener;

    public CIMServer(Environment env) {
        super(env);
        // Registration runs on the UI thread. If startup has already passed its three-second mark,
        // init happens now; otherwise it waits for the N_STARTUP_FINISHED_AFTER_3_SECONDS
        // notification.
        ExtensionsKt.onUi(() -> {
            //注册notification
            NotificationCenter.getGlobalInstance().register(NotificationDef.WSCLIENT_CONNECT_SUCCESS, CIMServer.this);
            NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, CIMServer.this);
            if (RuntimeContext.sIsAppStartFinishAfterThreeSecond) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("CIMServer", "try init cim");
                }
                initCIM();
            } else {
                NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, CIMServer.this);
            }
            return null;
        });
    }

    @Override
    public synchronized boolean initCIM() {
        // There is no init without a logged-in uid (uid <= 0), and none while inited holds; both
        // cases return the cached result.
        if (inited || AccountUtil.getUid() <= 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("CIMServer", "Ignore initCIM, inited: " + inited + ", uid: " + AccountUtil.getUid());
            }
            return cimInitResult;
        }
        inited = true;
        cimInitResult = CIMModule.INSTANCE.init(RuntimeContext.sApplicationContext, getAppId(), "indonesia/test/hago");
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMServer", "initCIM result:%d", cimInitResult ? 1 : 0);
        }
        // After init, the channel and IM message handlers are set up on the main thread, whatever
        // the init result.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getServiceManager().getService(IChannelCenterService.class).ensureMsgHandler();
                ((ImService) getServiceManager().getService(ImService.class)).getReceiveMsg().ensureCimMsgHander();
            }
        });
        return cimInitResult;
    }

    private long getAppId() {
        //显示环境设置且选了测试环境时走测试，否则走正式
        EnvSettingType settingType = EnvSettings.instance().getUriSettingValue();
        // The test app id is used only when the environment setting is shown and set to Test;
        // every other case uses the production id.
        if (SystemUtils.isShowEnvSetting() && settingType == EnvSettingType.Test) {
            return 1414209574L;
        } else {
            return 1236618350L;
        }
    }

    @Override
    public synchronized void open() {
        // Ignored with no logged-in uid or when already opened.
        if (AccountUtil.getUid() <= 0 || opened) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("CIMServer", "Ignore open, opened: " + opened + ", uid: " + AccountUtil.getUid());
            }
            return ;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMServer", "open");
        }
        openWithCallback(null);
    }

    private void openWithCallback(IOpenCallBack back) {
        openWithRetry(back, 0);
    }

    /**
     * Makes up to three attempts. If attempt 0 fails, a retry with 1 runs after 1000 ms on the
     * main thread, then one with 2. When attempt 2 fails, retryTimes < 2 is false and back.onError
     * receives the last code and tips.
     */
    final void openWithRetry(IOpenCallBack back, int retryTimes) {
        if (opened) {
            return;
        }
        opening = true;
        CIMModule.INSTANCE.open(AccountUtil.getUid(), new CIMModule.OpenCallback() {
            @Override
            public void onSuccess2() {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("CIMServer", "open CIMModule success");
                }
                // opened is set before the replay, so addNotifySources and addRoamingCahtListener
                // see isOpened() as true and register directly instead of storing again.
                opened = true;
                opening = false;
                if (back != null) {
                    back.onsuccess();
                }
                if (notifySources != null) {
                    // Passes the pending list itself. addNotifySources sees the same instance,
                    // skips addAll, then registers the entries and clears the list.
                    addNotifySources(notifySources);
                }
                if (roamingListener != null) {
                    addRoamingCahtListener(roamingListener);
                }
            }

            @Override
            public void onFailed2(int code, String tips) {
                // opening is cleared even while a retry is queued, so for that second the server
                // counts as neither opening nor opened.
                opening = false;
                if (retryTimes < 2) {
                    YYTaskExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            MLog.error("CIMServer", "open CIMModule failed, tips: " + tips + ", retryTimes = " + retryTimes);
                            openWithRetry(back, retryTimes + 1);
                        }
                    }, 1000);
                } else {
                    MLog.error("CIMServer", "open CIMModule failed, tips: " + tips);
                    if (back != null) {
                        back.onError(code, tips);
                    }
                }
            }
        });
    }

    @Override
    public boolean isOpened() {
        // Both inited and opened must hold; opened alone is not enough.
        return inited && opened;
    }

    @Override
    public void open(IOpenCallBack back) {
        // When already opened, the callback runs at once, so back must be non-null there. Unlike
        // open(), no uid check is done.
        if (opened) {
            back.onsuccess();
            return;
        }
        openWithCallback(back);
    }

    /**
     * Merges the given sources into the pending list. It then registers them with the MQ service
     * now if opened, or after an open that this call starts. If an open is already in flight,
     * nothing runs here and the entries wait for the success callback.
     */
    public synchronized void addNotifySources(final List<NotifySourceBean> notifySources) {
        if (this.notifySources == null) {
            this.notifySources = new ArrayList<>();
        }
        synchronized (this) {
            if (notifySources != this.notifySources) {
                this.notifySources.addAll(notifySources);
            }
        }

        // The pending list is copied under the lock so the MQ calls run outside it. The list is
        // cleared afterwards, so each added source is registered once.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CRC32 crc;
                List<NotifySourceBean> sourcesCopy;
                synchronized (CIMServer.this) {
                    if (CIMServer.this.notifySources == null || CIMServer.this.notifySources.size() <= 0) {
                        return;
                    }
                    sourcesCopy = new ArrayList<>(CIMServer.this.notifySources);
                }
                for (NotifySourceBean temp : sourcesCopy) {
                    String cid = temp.getCid();
                    crc = new CRC32();
                    crc.update(cid.getBytes());
                    long channelIdHash = crc.getValue();
                    MQService mqService = HMR.getService(MQService.class);
                    // Each source is a shared MQ source keyed by the CRC32 of the channel id,
                    // named with the aggregate_ prefix, and set to IgnoreBefore.
                    mqService.addSource(new Source(new Source.Shared(channelIdHash, "aggregate_" + cid, temp.getRegion(), MQService.FetchStrategy.IgnoreBefore)));
                }
                if (RuntimeContext.sIsDebuggable) {
                    MLog.debug("CIMServer", "addNotifySources:%s", CIMServer.this.notifySources.toString());
                } else if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("CIMServer", "addNotifySources!");
                }
                synchronized (CIMServer.this) {
                    CIMServer.this.notifySources.clear();
                }
            }
        };
        if (isOpened()) {
            task.run();
        } else if (!opening){
            initCIM();
            // The open error is ignored; the sources stay pending until a later open succeeds and
            // replays them.
            openWithCallback(new ICIMService.IOpenCallBack() {
                @Override
                public void onsuccess() {
                    task.run();
                }

                @Override
                public void onError(int code, String reason) {
                }
            });
        }
    }

    /**
     * Drops every pending entry whose cid matches any item in sumSet. It then removes the matching
     * MQ sources, whether or not they were ever registered.
     */
    public synchronized void deleteNotifySources(List<NotifySourceBean> sumSet) {
        synchronized (this) {
            if (notifySources != null) {
                for (NotifySourceBean item : sumSet) {
                    Iterator<NotifySourceBean> iterator = notifySources.iterator();
                    while (iterator.hasNext()) {
                        if (StringUtils.equals(iterator.next().getCid(), item.getCid())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        if (RuntimeContext.sIsDebuggable) {
            MLog.debug("CIMServer", "deleteNotifySources:%s", sumSet);
        } else if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMServer", "addNotifySources!");
        }
        for (NotifySourceBean temp : sumSet) {
            CRC32 crc = new CRC32();
            crc.update(temp.getCid().getBytes());
            long channelIdHash = crc.getValue();
            MQService mqService = HMR.getService(MQService.class);
            if (mqService != null) {
                // Removal builds the source with the same hash and name as addNotifySources, so it
                // refers to the same source.
                mqService.removeSource(new Source(new Source.Shared(channelIdHash, "aggregate_" + temp.getCid(), temp.getRegion())));
            }
        }
    }

    @Override
    public void addRoamingCahtListener(Object chatListener) {
        // Before opening, the listener is only stored, replacing any earlier pending one, and the
        // open success callback registers it.
        if (isOpened()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("CIMServer", "addRoamingCahtListener!");
            }

            ((RoamingService) HMR.getService(RoamingService.class)).addListener((RoamingChatListener) chatListener);
        } else {
            this.roamingListener = (RoamingChatListener) chatListener;
        }
    }

    @Override
    public void removeRoamingCahtListener(Object chatListener) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMServer", "removeRoamingCahtListener!");
        }
        // The pending listener is cleared only if it is this same object. The listener is also
        // removed from the service in case it was already registered.
        if ( this.roamingListener == chatListener ) {
            this.roamingListener = null;
        }
        RoamingService roamingService = HMR.getService(RoamingService.class);
        if (roamingService != null) {
            roamingService.removeListener((RoamingChatListener) chatListener);
        }
    }

    public Object getCimMsgSource() {
        // A new CimMsgSource is created on each call.
        return new CimMsgSource(mEnvironment);
    }

    public boolean isFakeService() {
        return false;
    }

    @Override
    public synchronized void notify(Notification notification) {
        super.notify(notification);
        if (notification.id == NotificationDef.WSCLIENT_CONNECT_SUCCESS) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("CIMServer", "notify ws connected inited:%b, uid:%d", inited, AccountUtil.getUid());
            }
            // On websocket connect, an initialized module is told the channel connected; otherwise
            // init is tried if a user is logged in.
            if (inited) {
                CIMModule.INSTANCE.notifyChannelConncected();
            } else if (AccountUtil.getUid() > 0) {
                initCIM();
            }
        } else if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            long old = -1;
            if (notification.extObj != null) {
                // extObj holds the previous uid; when it is absent, old stays -1.
                old = (long)notification.extObj;
            }
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("CIMServer", "on login account change, oldUid:%d newUid:%d, opened:%b, inited:%b", old, AccountUtil.getUid(), opened, inited);
            }

            // Reset happens when there was no previous uid or it differs, and only if opened. For
            // example, old 100 and new 200 with opened true resets and clears both flags, while
            // old 100 and new 100 keeps the open module. If not opened, inited is left as it is.
            if (old <= 0 || AccountUtil.getUid() != old) {
                if (opened) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("CIMServer", "close");
                    }
                    CIMModule.INSTANCE.reset();
                    opened = false;
                    inited = false;
                }
            }
            // With a logged-in uid, init runs if needed and then open is called; open() returns
            // early when still opened, as in the same-uid case.
            if (AccountUtil.getUid() > 0) {
                if (!inited) {
                    initCIM();
                }
                open();
            }
        }  else if (notification.id == NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("CIMServer", "start after 3s try init cim inited:%b, uid:%d", inited, AccountUtil.getUid());
            }
            initCIM();
        }
    }
}
