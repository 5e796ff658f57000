/*
 * Presenter for the add-friends screen that tracks three sources, phone contacts, Facebook and
 * Zalo, through CheckStatus objects taken from the shared PlatformPermissionModuleData. onInit
 * binds Kvo observers to those objects, starts the permission checks and the server's need-upload
 * checks, and schedules a delayed stats report. Later changes to permissionState and hasUpload
 * start uploads, and for contacts they also close a progress spinner and can open the detail page.
 * onAddFriendClick sends each entry either to a permission or binding flow or straight to the
 * detail page. onDestroy removes the bindings, resets hasUpload on the shared states and cancels
 * the report.
 */
package com.yy.im.addfriend;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.permission.helper.IPermissionListener;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.callback.ICheckNeedUpload;
import com.yy.appbase.service.model.NetCheckUpload;
import com.yy.appbase.ui.dialog.OkCancelDialog;
import com.yy.appbase.ui.dialog.ProgressDialog;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.hiyo.im.IAddFriendService;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.base.FriendRedPointBean;
import com.yy.hiyo.im.base.INewFriendListener;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.hiyo.login.base.IThirdPartyAuthorizationCallBack;
import com.yy.hiyo.mvp.base.BasePresenter;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.addfriend.stats.FriendListStatsReporter;

import javax.annotation.Nonnull;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

class NewAddFriendsPresenter extends BasePresenter<IMvpContext> implements INewFriendListener, AddFriendContract.ContractView {
    /**
     * Null until onInit runs; it is used for permission requests, toasts and the switch-account
     * dialog.
     */
    Activity activity;
    /**
     * Facebook权限的State CheckStatus
     */
    private CheckStatus facebookState = null;
    /**
     * 通讯录权限的State CheckStatus
     */
    private CheckStatus contactState = null;
    /**
     * Zalo权限的State CheckStatus
     */
    private CheckStatus zaloState = null;
    /**
     * 授权之后的Progress有没有弹过
     */
    private boolean dialogPending = false;
    /**
     * Package-visible so FbAuthCallback can set it after a successful Facebook authorization.
     */
    boolean facebookBound = false;
    private boolean loginChecked = false;
    /**
     * Receives red-point updates in onNewFriend. Until setListener is called, updates are dropped.
     */
    private AddFriendContract.ContractListener listener;
    /**
     * Injected through setDialogManager. Without it the progress spinner is neither shown nor
     * dismissed.
     */
    private DialogLinkManager dialogLinkManager;
    /**
     * Cached spinner. Its own dismiss listener sets it back to null, so the next show builds a new
     * one.
     */
    private ProgressDialog progressDialog;

    /**
     * Order matters: activity is set before the init methods, because checkContactPermission and
     * requestContactPermission pass it on. The report runs 500 ms after this, so a setReportSource
     * call made before then is still picked up.
     */
    @Override
    public void onInit(@Nonnull IMvpContext mvpContext) {
        super.onInit(mvpContext);
        this.activity = mvpContext.getContext();

        IAddFriendService service = (IAddFriendService) ServiceManagerProxy.getInstance().getService(IAddFriendService.class);
        service.addNewFriendNotifyListener(this);

        initContactPermission();
        initFacebookState();
        initZaloState();

        scheduleReport();
    }

    @Override
    public void setListener(@org.jetbrains.annotations.NotNull AddFriendContract.ContractListener listener) {
        this.listener = listener;
    }

    /**
     * The shared contact CheckStatus is looked up only once. If the module data is not a
     * PlatformPermissionModuleData, the method returns and contactState stays null, and later
     * contact logic skips its work.
     */
    private void initContactPermission() {
        if (contactState == null) {
            KvoSource kvoModuleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
            if (!(kvoModuleData instanceof PlatformPermissionModuleData)) {
                return;
            }
            contactState = ((PlatformPermissionModuleData) kvoModuleData).contactState;
            Kvo.removeKvoBinding(contactState, this, "onContactPermissionChange");
            Kvo.addKvoBinding(contactState, this, "onContactPermissionChange");
        }
        // The hasUpload binding is re-registered on every init, even when contactState already
        // existed. onDestroy removes both the upload bindings and the permission bindings.
        Kvo.removeKvoBinding(contactState, this, "onUploadContactEvent");
        Kvo.addKvoBinding(contactState, this, "onUploadContactEvent");

        // The permission check can change permissionState, and that change reaches
        // onContactPermissionChange through the binding made above.
        checkContactPermission();
        checkContactUpload();
    }

    /**
     * 检查通讯录权限
     */
    private void checkContactPermission() {
        // Does nothing when the lookup in initContactPermission failed.
        if (contactState != null) {
            // 检查权限 permissionState 会变
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "check contact permission");
            }
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).contactPermission(activity, contactState.permissionState);
        }
    }

    /**
     * 还没上传通讯录时，检查是否需要上传
     */
    private void checkContactUpload() {
        // Skipped once contacts are uploaded. The success callback does not read pRsp;
        // uploadContactsIfAuthorized decides from contactState.checkNeedUpload. An error is only
        // logged, so no upload starts.
        if (contactState != null && !contactState.hasUpload) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "checkUploadContacts");
            }
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).checkUploadContacts(new ICheckNeedUpload() {
                @Override
                public void onSuccess(NetCheckUpload pRsp) {
                    uploadContactsIfAuthorized();
                }

                @Override
                public void onError(int pCode, String pMsg) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("NewAddFriendsPresenter", "checkUploadContact err " + pCode + " msg" + pMsg);
                    }
                }
            });
        }
    }


    /**
     * 监听hasUpload字段变化事件，检查是否已经上传过通讯录
     */
    @KvoMethodAnnotation(name = "hasUpload", sourceClass = CheckStatus.class, thread = 1)
    public void onUploadContactEvent(KvoEventIntent kvoEventIntent) {
        // Runs on every hasUpload change of the bound contact state. With no state there is
        // nothing to read, but a pending spinner is still closed so it does not stay on screen.
        if (contactState == null) {
            if (dialogPending) {
                dismissProgressDialog();
                dialogPending = false;
            }
            return;
        }
        // contact权限
        boolean hasUpload = contactState.hasUpload;
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("NewAddFriendsPresenter", "onUploadContactEvent hasUpload:" + hasUpload + " hasFastCheck:" + contactState.hasFastCheck);
        }
        if (hasUpload) {
            if (!contactState.hasFastCheck) {
                contactState.hasFastCheck = true;
            }
        }
        // The spinner set pending by a permission grant is closed here. The contacts detail page
        // (type 1) opens only when contacts are both AUTH and uploaded; otherwise the user stays
        // on this screen.
        if (dialogPending) {
            dismissProgressDialog();
            dialogPending = false;
            if (contactState != null && contactState.permissionState == CheckStatus.AUTH && contactState.hasUpload) {
                MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_DETAIL, 1);
            }
        }
    }

    /**
     * UNCHECK means there is no result yet, so only a pending spinner is closed. AUTH with a
     * stored need of false re-runs the server check; every other case goes to
     * uploadContactsIfAuthorized, which does nothing unless the state is AUTH. Example: AUTH, need
     * true, hasUpload false starts the upload.
     */
    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onContactPermissionChange(KvoEventIntent kvoEventIntent) {
        if (contactState == null || contactState.permissionState == CheckStatus.UNCHECK) {
            if (dialogPending) {
                dismissProgressDialog();
                dialogPending = false;
            }
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("NewAddFriendsPresenter", "onContactPermissionChange:" + contactState.permissionState);
        }

        if (contactState.permissionState == CheckStatus.AUTH && contactState.checkNeedUpload != null && !contactState.checkNeedUpload.need) {
            checkContactUpload();
        } else {
            uploadContactsIfAuthorized();
        }
    }

    /**
     * Same decision as the contact handler but for Facebook; there is no spinner to close.
     */
    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onFacebookPermissionChange(KvoEventIntent kvoEventIntent) {
        if (facebookState == null || facebookState.permissionState == CheckStatus.UNCHECK) {
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("NewAddFriendsPresenter", "onFacebookPermissionChange ,p:" + facebookState.permissionState);
        }
        if (facebookState.permissionState == CheckStatus.AUTH && facebookState.checkNeedUpload != null && !facebookState.checkNeedUpload.need) {
            checkUploadFacebook();
        } else {
            uploadFacebookFriends();
        }
    }

    /**
     * Zalo has no upload step here: AUTH alone sets hasUpload to true, which lets a type 3 click
     * in onAddFriendClick open the detail page even when checkNeedUpload.need is true.
     */
    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onZaloPermissionChange(KvoEventIntent kvoEventIntent) {
        if (zaloState == null || zaloState.permissionState == CheckStatus.UNCHECK) {
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("NewAddFriendsPresenter", "onZaloPermissionChange:" + zaloState.permissionState);
        }
        if (zaloState.permissionState == CheckStatus.AUTH) {
            zaloState.setValue("hasUpload", true);
        }
    }

    /**
     * Marks hasFastCheck once the Facebook list is uploaded. Unlike contacts, no dialog or
     * navigation follows.
     */
    @KvoMethodAnnotation(name = "hasUpload", sourceClass = CheckStatus.class)
    public void onUploadFBEvent(KvoEventIntent kvoEventIntent) {
        if (facebookState == null) {
            return;
        }
        boolean hasUpload = facebookState.hasUpload;
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("NewAddFriendsPresenter", "onUploadFBEvent hasUpload:" + hasUpload + " hasFastCheck:" + facebookState.hasFastCheck);
        }
        if (hasUpload) {
            facebookState.hasFastCheck = true;
        }
    }

    /**
     * contactState must be non-null; every caller here either checks it first or runs inside
     * checkContactUpload after its null check. When AUTH but no upload starts, a pending spinner
     * is closed directly, because no hasUpload change will come through onUploadContactEvent to
     * close it.
     */
    private void uploadContactsIfAuthorized() {
        if (contactState.permissionState == CheckStatus.AUTH) {
            if (contactState.checkNeedUpload != null && contactState.checkNeedUpload.need && !contactState.hasUpload) {
                // 当通讯录权限通过，并且服务器校验认为需要上传时，才去手动上传
                // 开启上传，成功后由前面注册的  hasUpload 字段回调
                ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).uploadContacts();
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("NewAddFriendsPresenter", "on contact permission auth ,but " + contactState);
                }
                if (dialogPending) {
                    dismissProgressDialog();
                    dialogPending = false;
                }
            }
        }
    }

    // region facebook
    private void initFacebookState() {
        // A non-positive uid leaves facebookState null. A type 2 click then calls
        // bindFacebookAccount, which returns at once, and reportTask skips its report.
        if (AccountUtil.getUid() <= 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "unsupport login type,do not check fb bind status. ");
            }
            return;
        }
        if (facebookState == null) {
            KvoSource kvoModuleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
            if (!(kvoModuleData instanceof PlatformPermissionModuleData)) {
                return;
            }
            facebookState = ((PlatformPermissionModuleData) kvoModuleData).facebookState;
            Kvo.removeKvoBinding(facebookState, this, "onFacebookPermissionChange");
            Kvo.addKvoBinding(facebookState, this, "onFacebookPermissionChange");
        }
        Kvo.removeKvoBinding(facebookState, this, "onUploadFBEvent");
        Kvo.addKvoBinding(facebookState, this, "onUploadFBEvent");

        checkFacebookPermission();
        checkUploadFacebook();
    }

    /**
     * EXPIRE is not passed to the module; on click, an expired state is handled by
     * bindFacebookAccount through authFacebook.
     */
    private void checkFacebookPermission() {
        if (facebookState == null || facebookState.permissionState == CheckStatus.EXPIRE) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "checkUploadFacebook do not need: " + facebookState);
            }
            return;
        }
        ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).facebookPermission(facebookState.permissionState);
    }

    /**
     * Only a successful response leads to uploadFacebookFriends, which reads
     * facebookState.checkNeedUpload rather than the response body. Errors are only logged.
     */
    private void checkUploadFacebook() {
        if (facebookState == null || facebookState.hasUpload) {
            return;
        }
        ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).checkUploadFb(new INetRespCallback<NetCheckUpload>() {
            @Override
            public void onError(Call call, Exception exception, int id) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("NewAddFriendsPresenter", "checkUploadFacebook %s, id=%s", exception, id);
                }
            }

            @Override
            public void onResponse(String url, BaseResponseBean<NetCheckUpload> bean, int id) {
                if (bean != null && bean.isSuccess()) {
                    uploadFacebookFriends();
                }
            }
        });
    }

    /**
     * Same rule as for contacts: upload only when AUTH, the server says it is needed and nothing
     * is uploaded yet. facebookState is non-null here because both callers run after a null check.
     */
    private void uploadFacebookFriends() {
        if (facebookState.permissionState == CheckStatus.AUTH) {
            if (facebookState.checkNeedUpload != null && facebookState.checkNeedUpload.need && !facebookState.hasUpload) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("NewAddFriendsPresenter", "start to request upload facebook");
                }
                ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).uploadFacebookFriendList();
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("NewAddFriendsPresenter", "onFacebookPermissionChange ,permission is auth,but checkupload = " + facebookState.checkNeedUpload);
                }
            }
        }
    }

    // endregion

    // region zalo
    private void initZaloState() {

        // Same uid gate and one-time lookup as Facebook, but only a permission binding is added:
        // Zalo has no hasUpload handler and no server upload check.
        if (AccountUtil.getUid() <= 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "unsupport login type,do not check fb bind status. ");
            }
            return;
        }

        if (zaloState == null) {
            KvoSource kvoModuleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
            if (!(kvoModuleData instanceof PlatformPermissionModuleData)) {
                return;
            }
            zaloState = ((PlatformPermissionModuleData) kvoModuleData).zaloState;
            Kvo.removeKvoBinding(zaloState, this, "onZaloPermissionChange");
            Kvo.addKvoBinding(zaloState, this, "onZaloPermissionChange");
        }

        checkZaloPermission();
    }

    private void checkZaloPermission() {
        if (zaloState == null || zaloState.permissionState == CheckStatus.EXPIRE) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "checkUploadZalo do not need: " + zaloState);
            }
            return;
        }
        ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).zaloPermission(zaloState.permissionState);
    }
    // endregion

    @Override
    public void onDestroy() {
        // The bindings are removed before hasUpload is reset, so the resets to false do not call
        // back into this presenter. The states belong to the shared module data, so the next
        // presenter's init sees hasUpload false and runs the contact and Facebook upload checks
        // again.
        Kvo.removeKvoBinding(contactState, this, "onUploadContactEvent");
        Kvo.removeKvoBinding(facebookState, this, "onUploadFBEvent");
        Kvo.removeKvoBinding(contactState, this, "onContactPermissionChange");
        Kvo.removeKvoBinding(facebookState, this, "onFacebookPermissionChange");
        Kvo.removeKvoBinding(zaloState, this, "onZaloPermissionChange");
        if (contactState != null) {
            contactState.setValue("hasUpload", false);
        }
        if (facebookState != null) {
            facebookState.setValue("hasUpload", false);
        }

        IAddFriendService service = (IAddFriendService) ServiceManagerProxy.getInstance().getService(IAddFriendService.class);
        service.removeNewFriendNotifyListener(this);
        // Cancels the delayed report if the presenter is destroyed before it runs.
        YYTaskExecutor.removeTask(reportTask);
    }

    /**
     * On grant, the spinner is marked pending and shown, then permissionState is set to AUTH. If
     * the state was already AUTH, uploadContactsIfAuthorized is called directly rather than left
     * to the change handler. On denial, UNAUTH reaches onContactPermissionChange and then
     * uploadContactsIfAuthorized, where nothing happens because the state is not AUTH.
     */
    private void requestContactPermission() {
        PermissionHelper.requestContactPermission(activity, new IPermissionListener() {
            @Override
            public void onPermissionGranted(@NonNull String[] permissions) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("NewAddFriendsPresenter", "contactAction granted");
                }
                if (contactState != null) {
                    boolean alreadyAuth = contactState.permissionState == CheckStatus.AUTH;
                    // dialogPending is set before the permission value, so the spinner is closed by
                    // the upload or permission handlers that follow.
                    dialogPending = true;
                    showProgressDialog();
                    contactState.setValue("permissionState", CheckStatus.AUTH);
                    if (alreadyAuth) {
                        uploadContactsIfAuthorized();
                    }
                }
            }

            @Override
            public void onPermissionDenied(@NonNull String[] permissions) {
                if (contactState != null) {
                    contactState.setValue("permissionState", CheckStatus.UNAUTH);
                }
            }
        });
    }

    /**
     * A guest is sent to guest login with login type 1 and source 5 in the message bundle. UNAUTH
     * starts an account bind, and EXPIRE starts a re-authorization whose result goes to
     * FbAuthCallback. AUTH or UNCHECK does nothing.
     */
    private void bindFacebookAccount() {
        if (facebookState == null) {
            return;
        }
        if (AccountUtil.isLoginByGuest()) {
            Message msg = Message.obtain();
            msg.what = BaseMsgDef.MSG_GUEST_LOGIN_WITH_TYPE;
            Bundle bundle = new Bundle();
            bundle.putInt("key_login_type", 1);
            bundle.putInt("key_login_source", 5);
            msg.setData(bundle);
            MsgDispatcher.getInstance().sendMessage(msg);

        } else if (facebookState.permissionState == CheckStatus.UNAUTH) {
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).bindFacebook(zaloBindCallback);
        } else if (facebookState.permissionState == CheckStatus.EXPIRE) {
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).authFacebook(fbAuthCallback);
        }
    }

    /**
     * Returns early for a logged-in user with login type 7, the same type value this method puts
     * in the guest login bundle. A guest gets guest login with type 7 and source 6; anyone else
     * starts a Zalo bind whose callbacks are empty, so the result is not handled in this method.
     */
    private void bindZaloAccount() {
        if (AccountUtil.getUid() > 0 && AccountUtil.getsLoginType() == 7) {
            return;
        }

        if (AccountUtil.isLoginByGuest()) {
            Message msg = Message.obtain();
            msg.what = BaseMsgDef.MSG_GUEST_LOGIN_WITH_TYPE;
            Bundle bundle = new Bundle();
            bundle.putInt("key_login_type", 7);
            bundle.putInt("key_login_source", 6);
            msg.setData(bundle);
            MsgDispatcher.getInstance().sendMessage(msg);
        } else {
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).bindZalo(new IBindThirdPartyAccountCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(int code, Exception exception) {

                }
            });
        }
    }

    /**
     * Both callbacks are built in field initializers, which run before onInit, and each holds this
     * presenter.
     */
    private IBindThirdPartyAccountCallBack zaloBindCallback = new BindThirdPartyCallback(this);

    private IThirdPartyAuthorizationCallBack fbAuthCallback = new FbAuthCallback(this);

    // 弹出对话框，提示切换facebook账号
    final void showSwitchAccountDialog() {
        // Builds its own DialogLinkManager on the activity rather than the injected one, so it
        // does not depend on setDialogManager.
        DialogLinkManager dialogLinkManager = new DialogLinkManager(activity);
        dialogLinkManager.showDialog(new OkCancelDialog(ResourceUtils.getString(R.string.facebook_switch_account),
                ResourceUtils.getString(com.yy.appbase.R.string.contact_dialog_ok),
                ResourceUtils.getString(com.yy.appbase.R.string.contact_dialog_cancel), true
                , new SwitchBindDialogListener(this)));
    }

    /**
     * Each branch opens the detail page only when the state exists, is AUTH and has no upload
     * still pending; otherwise it starts the permission or binding flow. Example: contacts AUTH,
     * need true, hasUpload false leads to a permission request, and the grant re-runs the upload
     * decision. The entry stat is reported on every click of types 1 to 3; other values do
     * nothing.
     */
    @Override
    public void onAddFriendClick(int type) {
        if (type == 1) {
            // A missing checkNeedUpload result is treated as no upload needed. Type 1 is
            // contacts, 2 is Facebook and 3 is Zalo. The same value is passed on to the detail page.
            if (contactState == null || contactState.permissionState != CheckStatus.AUTH
                    || (contactState.checkNeedUpload != null && contactState.checkNeedUpload.need && !contactState.hasUpload)) {
                requestContactPermission();
            } else {
                MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_DETAIL, 1);
            }
            FriendListStatsReporter.INSTANCE.reportContactEntry();
        } else if (type == 2) {
            if (facebookState == null || facebookState.permissionState != CheckStatus.AUTH
                    || (facebookState.checkNeedUpload != null && facebookState.checkNeedUpload.need && !facebookState.hasUpload)) {
                bindFacebookAccount();
            } else {
                MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_DETAIL, 2);
            }
            FriendListStatsReporter.INSTANCE.reportFacebookEntry();
        } else if (type == 3) {
            if (zaloState == null || zaloState.permissionState != CheckStatus.AUTH
                    || (zaloState.checkNeedUpload != null && zaloState.checkNeedUpload.need && !zaloState.hasUpload)) {
                bindZaloAccount();
            } else {
                MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_DETAIL, 3);
            }
            FriendListStatsReporter.INSTANCE.reportZaloEntry();
        }
    }

    @Override
    public void onNewFriend(@org.jetbrains.annotations.NotNull FriendRedPointBean redPointBean) {
        if (listener != null) {
            listener.onRedPointChanged(redPointBean);
        }
    }

    @Override
    public void refreshRedPoint() {
        IAddFriendService service = (IAddFriendService) ServiceManagerProxy.getInstance().getService(IAddFriendService.class);
        service.getConcatRedPoint();
    }

    @Override
    public void setDialogManager(@org.jetbrains.annotations.NotNull DialogLinkManager dialogManager) {
        this.dialogLinkManager = dialogManager;
    }

    /**
     * With no injected manager, dialogPending can still be true while no spinner is shown.
     * dismissProgressDialog then does nothing, because progressDialog stays null.
     */
    private void showProgressDialog() {
        if (dialogLinkManager == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog("", true, false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressDialog = null;
                }
            });
        }
        dialogLinkManager.showDialog(progressDialog);
    }

    /**
     * Dismisses through the manager rather than the dialog itself; progressDialog is cleared later
     * by its dismiss listener.
     */
    private void dismissProgressDialog() {
        if (dialogLinkManager != null && progressDialog != null) {
            dialogLinkManager.dismissDialog();
        }
    }

    /**
     * Reports whether each of the three sources is AUTH, together with the entry source. Nothing
     * is sent if any state is null (a non-positive uid leaves Facebook and Zalo null) or if
     * reportSource is still 0 when the task runs.
     */
    private Runnable reportTask = () -> {
        if (contactState == null || facebookState == null || zaloState == null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "report fail state is null, Contact=" + contactState + ",Facebook=" + facebookState + ",Zalo=" + zaloState);
            }
            return;
        }
        if (this.reportSource == 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("NewAddFriendsPresenter", "report fail cause source unknown");
            }
            return;
        }

        FriendListStatsReporter.INSTANCE.reportSourceStats(contactState.permissionState == CheckStatus.AUTH, facebookState.permissionState == CheckStatus.AUTH, zaloState.permissionState == CheckStatus.AUTH, this.reportSource);
    };

    /**
     * Posted once for each onInit call, 500 ms later, and not repeated.
     */
    private void scheduleReport() {
        YYTaskExecutor.postToMainThread(reportTask, 500L);
    }

    /**
     * 0 means unknown and blocks the report, so it must be set before reportTask runs.
     */
    private int reportSource = 0;//用来记录添加好友页的入口，便于上报。

    @Override
    public void setReportSource(int source) {
        this.reportSource = source;
    }
}
