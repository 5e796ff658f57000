package com.yy.im.module.room.holder;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.HeadFrameType;
import com.yy.appbase.service.IServiceManager;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.base.imageloader.ImageLoader;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.refactor.BaseImMsgCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the chat page's message rows: the row's page, the page's click handler (its
 * eventCallback, which the page's binder sets for it) and what rows share: the time header,
 * avatars, users' profiles. Rows are handed their message as an Object (setData(Object));
 * getMessageData gives it back.
 */
public class ChatBaseHolder extends BaseItemBinder.ViewHolder<Object> {
    /**
     * Weak keys, so a page that is gone does not keep its handler alive. WeakHashMap is not
     * synchronized, hence the locks.
     */
    private static final Map<IMvpContext, BaseImMsgCallback> sEventCallbacks = new WeakHashMap<>();
    private final IMvpContext mvpContext;

    /** The click handler of the rows made for page (until the page is destroyed). */
    public static void setEventCallback(final IMvpContext page, BaseImMsgCallback callback) {
        synchronized (sEventCallbacks) {
            sEventCallbacks.put(page, callback);
        }
        // The handler is removed when the page is destroyed, so rows of a dead page get null.
        page.getLifecycleOwner().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                synchronized (sEventCallbacks) {
                    sEventCallbacks.remove(page);
                }
            }
        });
    }

    public ChatBaseHolder(View itemView, IMvpContext mvpContext) {
        super(itemView);
        this.mvpContext = mvpContext;
    }

    /** The message the row shows, or null. */
    public ChatMessageData getMessageData() {
        // Anything but a ChatMessageData, null included, gives null.
        return getData() instanceof ChatMessageData ? (ChatMessageData) getData() : null;
    }

    public IMvpContext getMvpContext() {
        return mvpContext;
    }

    /** The page's message click handler; null outside a chat page. */
    public BaseImMsgCallback getEventCallback() {
        synchronized (sEventCallbacks) {
            return sEventCallbacks.get(mvpContext);
        }
    }

    /** Keeps the message and lets the click handler see the row bound. */
    @Override
    public void setData(Object data) {
        super.setData(data);
        // Only a ChatMessageData is passed on, with the row's adapter position at bind time.
        BaseImMsgCallback callback = getEventCallback();
        if (callback != null && data instanceof ChatMessageData) {
            callback.bindMessage((ChatMessageData) data, getAdapterPosition());
        }
    }

    public IServiceManager getServiceManager() {
        return ServiceManagerProxy.getServiceManager();
    }

    /**
     * Shows the message's time above it when the click handler says so (the first message, or one
     * more than a minute after the one before); hides it otherwise.
     */
    public void setFormatTimeInfo(TextView timeView, ChatMessageData data) {
        if (timeView == null) {
            return;
        }
        BaseImMsgCallback callback = getEventCallback();
        // Without a message or a handler the time stays hidden, so rows outside a chat page never
        // show it.
        if (data == null || data.message == null || callback == null || !callback.shouldShowTime(data)) {
            timeView.setVisibility(View.GONE);
            return;
        }
        timeView.setVisibility(View.VISIBLE);
        timeView.setText(formatTime(data.message.getSendTime()));
    }

    /** "HH:mm" for today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    static String formatTime(long time) {
        String pattern;
        // Years are compared as text formatted in Locale.US. A time in March this year gives
        // "03-05 14:30".
        if (DateUtils.isToday(time)) {
            pattern = "HH:mm";
        } else if (new SimpleDateFormat("yyyy", Locale.US).format(new Date(time))
                .equals(new SimpleDateFormat("yyyy", Locale.US).format(new Date()))) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        // The output uses the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The user's avatar in view; the placeholder until it loads or when there is none. */
    public void showAvatar(ImageView view, UserInfoBean userInfo) {
        if (view == null) {
            return;
        }
        // The placeholder is set first, so a recycled row does not show the previous user's avatar
        // while the new one loads.
        view.setImageResource(R.drawable.im_user_avatar_place_holder);
        if (userInfo != null) {
            ImageLoader.loadImage(view, userInfo.getAvatar());
        }
    }

    /** The profile of uid as kept here; null while it is not known. */
    public UserInfoBean getUserInfo(long uid) {
        IUserInfoService service = ServiceManagerProxy.getService(IUserInfoService.class);
        // No callback is given, so this row hears nothing if the profile comes later.
        return service == null ? null : service.getUserInfo(uid, null);
    }

    /** The head frame the chat's other user wears, as the click handler knows it. */
    public HeadFrameType getOtherHeadFrameType() {
        BaseImMsgCallback callback = getEventCallback();
        // Null outside a chat page, where there is no handler.
        return callback == null ? null : callback.getHeadFrameType();
    }
}
