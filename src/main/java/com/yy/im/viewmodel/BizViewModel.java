/*
 * Gives activity-scoped view models shared plumbing. create fetches the instance from the
 * activity's ViewModelProvider and attaches the activity, dialog manager and service manager. The
 * constructor subscribes to account and foreground notifications, which notify routes to
 * overridable hooks. The activity and dialog manager are held weakly, the service manager
 * strongly.
 */
package com.yy.im.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.yy.appbase.service.IServiceManager;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.im.viewmodel.mvvm.AbstractAndroidViewModel;

import java.lang.ref.WeakReference;

/**
 * 封装一些共用的逻辑方法
 */
public class BizViewModel extends AbstractAndroidViewModel implements INotify{

    protected BizViewModel setServiceManager(IServiceManager serviceManager) {
        this.serviceManager = serviceManager;
        return this;
    }

    private IServiceManager serviceManager;

    public IServiceManager getServiceManager() {
        return serviceManager;
    }

    protected BizViewModel setDialogLinkManager(DialogLinkManager dialogLinkManager) {
        // Held weakly, like the activity, so the view model, which can outlive them, does not keep
        // them from being collected.
        dialogLinkManagerRef = new WeakReference<>(dialogLinkManager);
        return this;
    }

    private WeakReference<DialogLinkManager> dialogLinkManagerRef;

    protected BizViewModel setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        return this;
    }

    private WeakReference<Activity> activityRef;

    /**
     * Returns null if setActivity was never called or the activity has been collected.
     */
    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public BizViewModel(@NonNull Application application) {
        super(application);
        // The instance stays registered with the global notification center until cleared, when it
        // leaves every notification it or a subclass registered for; since it is registered as
        // soon as it is built, every subclass instance gets these callbacks too.
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, this);
    }

    public static <VM extends BizViewModel> VM create(FragmentActivity activity, final Class<VM> modelClass,
                                                      IServiceManager serviceManager, DialogLinkManager dialogLinkManager) {
        // The provider returns the same instance for the same activity and class, so repeat calls
        // reuse it and overwrite its three references.
        VM viewModel = (VM) ViewModelProviders.of(activity).get(modelClass);
        return (VM)(viewModel.setActivity(activity).setDialogLinkManager(dialogLinkManager).setServiceManager(serviceManager));
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            onAccountChanged();
        } else if (notification.id == NotificationDef.N_FOREGROUND_CHANGE) {
            // The foreground notification's extObj must be a Boolean; unboxing null throws. true
            // routes to onForeground, false to onBackground.
            if ((boolean) notification.extObj) {
                onForeground();
            } else {
                onBackground();
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        NotificationCenter.getGlobalInstance().unregisterAll(this);
    }

    /**
     * Empty default; subclasses override it to react to N_LOGIN_ACCOUNT_CHANGED.
     */
    protected void onAccountChanged() {
    }
}
