package com.yy.im;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.appbase.app.StartActivity;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.UserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.relation.base.IRelationService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the README's start does, on a fresh backend, signed in as `me`.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImTestBase {
    protected static final long PEER = 20002;
    private static long sNextUid = StartActivity.DEFAULT_UID;
    /** The signed-in user: a new one for each test, as the module keeps state per user. */
    protected long me;
    protected Backend backend;
    protected StartActivity activity;

    @Before
    public void startProgram() {
        backend = Backend.reset();
        me = sNextUid++;
        activity = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra(StartActivity.EXTRA_UID, me)).setup().get();
        settle();
    }

    protected <T> T service(Class<T> cls) {
        return ServiceManagerProxy.getService(cls);
    }

    /** Stores a text from peer to the user (or to peer, when byMe), sent at time. */
    protected ImMessageDBBean store(long peer, String text, long time, boolean byMe) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(byMe ? me : peer);
        bean.setToUserId(byMe ? peer : me);
        bean.setSendByMe(byMe);
        bean.setRead(byMe);
        bean.setSessionId(Utils.getSessionId(me, peer));
        bean.setContent(text);
        bean.setSendTime(time);
        bean.setClientSendTime(time);
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).addItem(bean);
        return bean;
    }

    protected void follow(long uid) {
        IRelationService relations = service(IRelationService.class);
        relations.requestFollow(relations.getRelationLocal(uid), 0);
    }

    protected void nick(long uid, String nick) {
        UserInfoBean info = new UserInfoBean();
        info.setUid(uid);
        info.setNick(nick);
        ((UserInfoService) service(IUserInfoService.class)).putUserInfo(info);
    }

    /** Runs the main looper and lets background tasks finish, until both are quiet. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Moves the main looper's clock on, as time passing would. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The user answers the system's last permission dialog; the activity gets the result, as on a device. */
    protected void answerPermission(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    protected AbstractWindow currentWindow() {
        return activity.getWindowStack().getCurrentWindow();
    }

    /** Lays the screen out at 720x1280, as the start's screenshot does. */
    protected void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The visible texts under view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the list row that holds view, as a finger on view does when view takes no taps. */
    protected static void tapRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The view under root showing text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under view of class cls, or null. */
    protected static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
