/*
 * Drives the WhatsApp sticker panel. An A/B value decides whether the entrance shows at all, and
 * the panel is built lazily. On the first panel show it sends two dispatcher messages: one asks
 * whether the pack is already installed in WhatsApp, the other fetches the pack's image files.
 * Both replies land in callbacks that share stickerList and installState, and either may arrive
 * first, so both place the add-entrance item: first while the pack is not known to be installed,
 * last once state 0 is seen. Tapping a sticker forwards it to the parent callback; tapping the
 * entrance serialises the pack to JSON on YYTaskExecutor and sends an install message whose result
 * code drives toasts, stats events and moving the entrance to the end.
 */
package com.yy.im.module.room.whatsapp;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.SharedPreferencesUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.mixmodule.base.whatsappsticker.StickerMsgDef;
import com.yy.hiyo.mixmodule.base.whatsappsticker.WhatsAppStickerCode;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.CheckStickerData;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.GetStickerData;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.InstallStickerData;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.Sticker;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.StickerPack;
import com.yy.hiyo.mixmodule.base.whatsappsticker.callback.ICheckStickerStateCallback;
import com.yy.hiyo.mixmodule.base.whatsappsticker.callback.IGetResCallback;
import com.yy.hiyo.mixmodule.base.whatsappsticker.callback.IInstallStickerCallback;
import com.yy.im.R;
import com.yy.im.module.room.whatsapp.sticker.WhatsAppStickerPanel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分享to Whatsapp的逻辑处理
 */
public class WhatsAppStickerPresenter {
    private static final String TAG = "ImWhatsAppStickerPresenter";
    /**
     * Preference key whose stored boolean (default true) says whether the red-dot hint still needs
     * showing; this class only ever sets it to false.
     */
    private static final String WHATSAPP_SHOW_TIP_KEY = "key_whatsApp_show_tip";

    private WhatsAppStickerPanel panel;
    private WhatsAppCallback parentListener;

    /**
     * -1 means no state is known yet; 0 places the entrance last, and is set either by the first
     * check reply or by a successful install.
     */
    @WhatsAppStickerCode.CheckInstallStickerState
    private int installState;

    /**
     * Fixed at construction; when false the panel is never built and no hint is shown.
     */
    private boolean needShowEntrance;
    /**
     * Cache of the preference read by isShowRedPointTip; clearRedPointTip writes only when this is
     * true, so it has an effect only after isShowRedPointTip has returned true.
     */
    private boolean showRedPointTip = false;

    /**
     * Created on the first onPanelShow and then kept, so that method sends the check and resource
     * requests only once per presenter.
     */
    private StickerPack stickerPack;

    public WhatsAppStickerPresenter(WhatsAppCallback callback) {
        // The entrance is enabled only when the experiment value equals NAB.A; any other value
        // disables it for this presenter's lifetime.
        this.needShowEntrance = NAB.A.equals(NewABDefine.HAGO_ANDROID_IM_WHATSAPP_ENTRANCE.getTest());
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "isNeedShowStickerEntrance: %s  plane: %s",
                needShowEntrance, NewABDefine.HAGO_ANDROID_IM_WHATSAPP_ENTRANCE.getTest());
        }
        // Starts as unknown so that the first check reply is accepted.
        this.installState = -1;
        this.parentListener = callback;
    }

    /**
     * 要不要展示红点提示
     */
    public boolean isShowRedPointTip() {
        if (!needShowEntrance) {
            return false;
        }
        // Re-reads the stored flag on every call and caches it for clearRedPointTip.
        showRedPointTip =
            SharedPreferencesUtils.getDefaultPrf().getBoolean(WHATSAPP_SHOW_TIP_KEY, true);
        return showRedPointTip;
    }

    /**
     * 清除小红点
     */
    public void clearRedPointTip() {
        if (!showRedPointTip) {
            return;
        }
        showRedPointTip = false;
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "updateShowRedPointTips!!");
        }
        // apply writes asynchronously; the field above already reflects the change for later
        // calls.
        SharedPreferencesUtils.getDefaultPrf().edit().putBoolean(WHATSAPP_SHOW_TIP_KEY, false)
            .apply();
    }

    public WhatsAppStickerPanel getStickerPanel(Context context) {
        if (!needShowEntrance) {
            // Callers get null when the entrance is off and must handle it.
            return null;
        }
        if (panel == null) {
            // Built once with the first Context passed; later calls return the same panel whatever
            // context they pass.
            panel = new WhatsAppStickerPanel(context, this, itemClickListener);
        }
        return panel;
    }

    public void onPanelShow() {
        if (panel == null) {
            MLog.error(TAG, "onPanelShow but panel is null!!!");
            return;
        }
        // Only the first show does the setup below; later shows only report the stats event.
        if (stickerPack == null) {
            stickerPack = StickerPackHelper.createStickerPack();
            clearRedPointTip();
            //检测Whatsapp是否安装了表情贴图
            CheckStickerData data =
                new CheckStickerData(stickerPack.identifier, checkStateCallback);

            // The two requests are sent back to back and their replies can arrive in either order,
            // which is why both callbacks handle the entrance position.
            Message checkMessage = Message.obtain();
            checkMessage.what = StickerMsgDef.CHECK_WHATSAPP_STICKER_INSTALLED;
            checkMessage.obj = data;
            MsgDispatcher.getInstance().sendMessage(checkMessage);

            GetStickerData getStickerData = new GetStickerData(stickerPack, getResCallback);
            Message getMessage = Message.obtain();
            getMessage.what = StickerMsgDef.GET_STICKER_RES;
            getMessage.obj = getStickerData;
            MsgDispatcher.getInstance().sendMessage(getMessage);
        }
        HiidoStatis.reportEventNow(HiidoEvent.obtain()
            .eventId("20023799")
            .put("function_id", "texture_show")
        );
    }

    private ICheckStickerStateCallback checkStateCallback = new ICheckStickerStateCallback() {
        @Override public void checkWhatsAppStickerState(int state) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "checkWhatsAppStickerState state: %s", state);
            }
            // Only the first reply counts; a reply is also ignored once a successful install has
            // set the state to 0.
            if (installState != -1) {
                // 只检测一次
                return;
            }
            installState = state;
            // If the resources have not arrived yet there is no list to fix, and buildStickerList
            // uses the stored state instead. Example: [entrance, a, b] with state 0 becomes [a, b,
            // entrance].
            if (!FP.empty(stickerList) && panel != null) {
                // 更新入口
                if (installState == 0 && stickerList.get(0).isAddEntrance) {
                    // 如果已经安装了,移除header并填充到最后一个
                    WhatsAppInfo info = stickerList.remove(0);
                    stickerList.add(info);
                    panel.updateStickers(stickerList);
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "mCheckStickerStateCallback need move entrance to end");
                    }
                }
            }
        }
    };

    private IGetResCallback getResCallback = new IGetResCallback() {
        @Override public void onCompleted(String filePath) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "mGetResCallback path: %s", filePath);
            }
            buildStickerList(filePath);
        }

        @Override public void onFailed() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "mGetResCallback onFailed!!!");
            }
            // An empty list still goes through updateStickers, so the first failure also replaces
            // the loading state with an empty grid.
            panel.updateStickers(Collections.EMPTY_LIST);
        }
    };

    /**
     * Shared by both callbacks and the install path; the entrance item is expected to be either
     * first or last.
     */
    private List<WhatsAppInfo> stickerList;

    private void buildStickerList(String filePath) {
        // Replaced on every call, so a repeated resource reply rebuilds the list from scratch.
        stickerList = new ArrayList<>();
        for (int i = 0; i < stickerPack.stickers.size(); i++) {
            Sticker sticker = stickerPack.stickers.get(i);
            // Example: filePath "dir" and imageFile "a.png" give "dir/a.png". Stickers whose file
            // is missing are dropped, so the list can be shorter than the pack.
            String absoluteResFile = filePath + File.separator + sticker.imageFile;
            File resFile = new File(absoluteResFile);
            if (resFile.exists()) {
                WhatsAppInfo info = new WhatsAppInfo(absoluteResFile, sticker.imageFile,
                    sticker.downloadUrl, StickerPackHelper.getImageType(sticker.imageFile));
                stickerList.add(info);
            }
        }
        // 添加入口
        WhatsAppInfo addInfo = new WhatsAppInfo(true);
        // With state 0 the entrance goes last. With any other known state, or while the check is
        // still pending, it goes first, and a later check reply of 0 moves it.
        if (installState != -1) {
            if (installState == 0) {
                stickerList.add(addInfo);
            } else {
                stickerList.add(0, addInfo);
            }
        } else {
            stickerList.add(0, addInfo);
        }
        // 拿到数据后更新panel
        if (panel != null) {
            panel.updateStickers(stickerList);
        }
    }
    /**
     * Blocks repeated entrance taps until the install callback reports a result.
     */
    private boolean installing = false;
    private WhatsAppItemClickListener itemClickListener = new WhatsAppItemClickListener() {
        @Override public void onItemClick(WhatsAppInfo info) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onItemClick info: %s", info);
            }
            // Ordinary stickers go to the parent; a null parentListener just drops the tap.
            if (!info.isAddEntrance) {
                if (parentListener != null) {
                    parentListener.onStickerClick(info);
                }
            } else {
                // stickerPack is null until the panel has been shown once, so a tap before then
                // reports failure.
                if (stickerPack == null) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "onItemClick mStickerPack is null!");
                    }
                    ToastUtils.showToast(RuntimeContext.sApplicationContext,
                        R.string.tips_add_whatsapp_sticker_failed, Toast.LENGTH_SHORT);
                    HiidoStatis.reportEventNow(HiidoEvent.obtain()
                        .eventId("20023799")
                        .put("function_id", "texture_fail")
                    );
                    return;
                }
                if (installing) {
                    MLog.debug(TAG, "onItemClick filter!!!");
                    return;
                }
                installing = true;
                // Serialising the pack and sending the install message run as a YYTaskExecutor
                // task, not on the click's thread.
                YYTaskExecutor.execute(() -> {
                    String json = JsonParser.toJson(stickerPack);
                    installSticker(json);
                });
                HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "texture_down")
                );
            }
        }
    };

    private void installSticker(String json) {
        IInstallStickerCallback callback = code -> {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "installStickerCallback code: %s", code);
            }
            // Code 1 moves the entrance last; 2 shows a toast saying it is not installed; 7 only
            // reports a stats event; any other code shows the failure toast.
            if (code == 1) {
                // 安装成功, 入口移到最后
                installState = 0;
                modifyStickerListToInstall();
            } else if (code == 2) {
                ToastUtils.showToast(RuntimeContext.sApplicationContext,
                    R.string.tips_add_whatsapp_sticker_not_install, Toast.LENGTH_SHORT);
                HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "texture_nowhatsapp")
                );
            } else if (code == 7) {
                HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "texture_back")
                );
            } else {
                ToastUtils.showToast(RuntimeContext.sApplicationContext,
                    R.string.tips_add_whatsapp_sticker_failed, Toast.LENGTH_SHORT);
                HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "texture_fail")
                );
            }
            // Cleared for every code, so the entrance can be tapped again after any result.
            installing = false;
        };

        InstallStickerData installStickerData = new InstallStickerData(json, callback);
        Message message = Message.obtain();
        message.what = StickerMsgDef.ADD_WHATSAPP_STICKER_HANDLER;
        message.obj = installStickerData;
        MsgDispatcher.getInstance().sendMessage(message);
    }

    /**
     * 修改列表header 入口
     */
    private void modifyStickerListToInstall() {
        // Nothing to move if the resources have not arrived; buildStickerList will then see
        // installState 0, which was set just before this call.
        if (FP.empty(stickerList)) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "modifyStickerListToInstall mStickerInfoList is empty");
            }
            return;
        }
        // If the entrance is already last, for example after the check reply moved it, no second
        // move is made. Otherwise the first item is taken to be the entrance: [entrance, a, b]
        // becomes [a, b, entrance].
        if (stickerList.get(stickerList.size() - 1).isAddEntrance) {
            return;
        }
        WhatsAppInfo info = stickerList.remove(0);
        stickerList.add(info);
        panel.updateStickers(stickerList);
    }


    public void cancelOperation() {
        // Sends only the message id, with no data object.
        MsgDispatcher.getInstance().sendMessage(StickerMsgDef.CANCEL_WHATS_APP_OP);
    }
}
