/*
 * Gives the toast tests a controller registered with the message ids and the startup notification
 * the module loader would use, a peer profile with nick "Peer" and a file avatar, and recording of
 * the messages and links that taps send. `registerAsTheLoaderDoes` runs before each test. Tests
 * call `record` for the ids they care about, trigger a toast with `send`, find it with
 * `awaitToast` or `toast`, and inspect it with `text` and `imageUrls`. `sent` and `links` are
 * shared lists the subclasses read and clear.
 */
package com.yy.im.pushnotify;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.UserInfoService;
import com.yy.appbase.service.YYUriService;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.messagedefs.ChatMessageDef;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * NotifyPushToastController registered as ImModuleLoader registers it, a peer with a nick and an
 * avatar, and the messages and links the toasts' taps send recorded.
 */
public abstract class NotifyToastTestBase extends ImTestBase {
    /**
     * Expected in each toast whose avatar comes from the peer's profile, and stored in that
     * profile below.
     */
    protected static final String AVATAR = "file:///avatars/peer.png";
    /**
     * Copies of the messages received by the recorder `record` installs, in arrival order.
     */
    protected final List<Message> sent = new ArrayList<>();
    /**
     * Every uri string passed to the uri service, recorded before the real handling runs.
     */
    protected final List<String> links = new ArrayList<>();

    @Before
    public void registerAsTheLoaderDoes() {
        // The real IM service is registered so the controller can reach it. The uri service is
        // wrapped so links are captured while still being handled.
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        ServiceManagerProxy.getServiceManager().setService(IYYUriService.class, (env, sm) -> new YYUriService() {
            @Override
            public boolean handleUriString(String uri) {
                links.add(uri);
                return super.handleUriString(uri);
            }
        });
        // The controller hears every message id in this list plus the
        // startup-finished-after-one-second notification. A toast whose id is missing from the
        // list would never reach it.
        service(IControllerRegistryService.class).registerController(new int[]{
                BaseMsgDef.NOTIFY_RECEIVE_FRIEND, BaseMsgDef.NOTIFY_RECEIVE_PK, BaseMsgDef.MSG_RECHARGE_RESULT_NOTIFY_TOAST,
                ChatMessageDef.OPEN_MATCH_SUCCESS_TOAST, ChatMessageDef.QUIZ_REGISTER_SUCCESS_TOAST,
                BaseMsgDef.VOICE_ROOM_INVITE_TOAST, BaseMsgDef.MSG_SHOW_NOTIFY_TOAST, BaseMsgDef.SHOW_GROUP_TOAST_MSG,
                BaseMsgDef.CHANNEL_INVITE_TOAST, BaseMsgDef.SHOW_CHANNEL_TOAST_MSG, BaseMsgDef.SHOW_DEEPLINK_GAME_TOAST,
                BaseMsgDef.OFFICIAL_GAME_TO_CHANNEL, BaseMsgDef.MSG_BBS_TYPE, BaseMsgDef.MSG_DISABLE_SHOW_NOTIFY_TOAST,
                ImBaseMsgDef.MSG_SHOW_FLOAT_NOTICE, ImBaseMsgDef.MSG_HIDE_FLOAT_NOTICE, ImBaseMsgDef.MSG_UPDATE_FLOAT_NOTICE,
                ImBaseMsgDef.MSG_HAGO_CERTIFICATION, ImBaseMsgDef.MSG_PLAT_FRIEND, ImBaseMsgDef.MSG_SHOW_GAME_OFFICIAL_TOAST_NOTIFY,
                BaseMsgDef.MSG_SHOW_FOLLOW_MOST_ACTIVE_ROOM, BaseMsgDef.SHOW_INTEREST_LABEL_NOTIFY_TOAST,
        }, new int[]{NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS},
                NotifyPushToastController.class, NotifyPushToastController::new);
        // Seeding the peer's profile locally lets toasts built from the peer's uid show "Peer" and
        // `AVATAR` without fetching the profile.
        UserInfoBean peer = new UserInfoBean();
        peer.setUid(PEER);
        peer.setNick("Peer");
        peer.setAvatar(AVATAR);
        ((UserInfoService) service(IUserInfoService.class)).putUserInfo(peer);
    }

    /** Records the messages with these ids that reach their modules. */
    protected void record(int... whats) {
        // `Message.obtain(msg)` stores a copy, so the recorded what, obj and data stay readable
        // after dispatch finishes.
        IMsgHandler recorder = new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }

            @Override
            public Object handleMessageSync(Message msg) {
                sent.add(Message.obtain(msg));
                // Synchronous sends get null back, just as they would if no module answered.
                return null;
            }
        };
        // One recorder serves every given id, so all of them land in the same `sent` list.
        for (int what : whats) {
            MsgDispatcher.getInstance().registerMessage(what, recorder);
        }
    }

    /**
     * Returns the earliest recorded message with that id, or null if none arrived since `sent` was
     * last cleared.
     */
    protected Message sentOf(int what) {
        for (Message msg : sent) {
            if (msg.what == what) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Settles straight after dispatching, so whatever the message triggers on the main looper has
     * run before the caller checks.
     */
    protected void send(int what, Object obj) {
        MsgDispatcher.getInstance().sendMessage(what, obj);
        settle();
    }

    /** The views of type shown over the windows. */
    protected <T extends View> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Walks the whole decor view, so views added over any window are found.
        find(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /** The toast on show, waiting a little for one built on a worker thread. */
    protected MessageToastView awaitToast() {
        // Gives up after 40 settles and then returns null, which lets the caller's `assertNotNull`
        // report the missing toast.
        for (int i = 0; i < 40 && toast() == null; i++) {
            settle();
        }
        return toast();
    }

    protected MessageToastView toast() {
        List<MessageToastView> toasts = shown(MessageToastView.class);
        // Only the first toast found is returned, so with several on screen the rest are not
        // checked.
        return toasts.isEmpty() ? null : toasts.get(0);
    }

    protected static String text(View root, int id) {
        // `String.valueOf` turns the `CharSequence` into a `String` for comparison. A view that is
        // not a `TextView` fails the cast.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The urls the view's images were asked to show. */
    protected static List<Object> imageUrls(View root) {
        List<ImageView> images = new ArrayList<>();
        find(root, ImageView.class, images);
        List<Object> urls = new ArrayList<>();
        for (ImageView image : images) {
            // Reads the url each image was tagged with under the image loader's key. An image
            // never given a url adds null.
            urls.add(image.getTag(com.yy.appbase.R.id.image_loader_url));
        }
        return urls;
    }

    protected void tap(View root, int id) {
        // Settles after the click, so the messages and windows the handler sends or opens are in
        // place when the caller checks.
        root.findViewById(id).performClick();
        settle();
    }

    protected static final int TITLE = R.id.tv_toast_title;
    protected static final int CONTENT = R.id.tv_toast_content;

    /**
     * Depth-first, parent before children and the root included, so the results follow the order
     * of the view tree.
     */
    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), type, found);
            }
        }
    }
}
