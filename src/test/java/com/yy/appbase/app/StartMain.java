/*
 * Runs the app under Robolectric as a tool driven by system properties. It loads seed lines into
 * the in-process backend, starts StartActivity, signs in the device's platforms, runs the startup
 * stages and sends one message or notification. It then prints posted notifications, the window
 * stack and the visible texts, and renders the screen to a PNG. The seed is walked several times,
 * because signin, ban and pk lines act only once the activity exists.
 */
package com.yy.appbase.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.appbase.envsetting.uriprovider.UriProvider;
import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.wallet.base.AdService;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.Sticker;
import com.yy.hiyo.mixmodule.whatsappsticker.WhatsAppStickerController;
import com.yy.im.module.room.whatsapp.StickerPackHelper;
import com.yy.im.messagedefs.ChatNotificationDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.UploadServer;
import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;
import net.ihago.base.api.accessrecords.UserInfo;
import net.ihago.base.api.subaccount.SubAccountInfo;
import net.ihago.room.srv.follow.EPath;
import okhttp3.Call;
import okio.ByteString;
import signin.SignIn;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app, lets its stages run, sends the message that
 * -Dmsg names (with -Darg), then prints the window stack and the visible texts and saves
 * -Dshot (target/start.png). -Dseed names a file of the backend's state and the users' profiles,
 * a line each (see README); -Darg=key=value,... sends a Bundle (numbers as longs, 2i as an int,
 * true/false as booleans), -Darg=callback a callback that prints its answer, and -Dsync sends
 * synchronously and prints the answer. -Dnotify names a notification to post (-Darg as an int).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {
    /**
     * Classes that messageId searches in this order for a public int field with the -Dmsg name; a
     * class missing from the classpath is skipped.
     */
    static final String[] HOLDERS = {"com.yy.im.messagedefs.ChatMessageDef", "com.yy.appbase.AppbaseMsgDef",
            "com.yy.im.ImNotifyConst$ChatMessageDef", "com.yy.framework.core.BaseMsgDef"};

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        List<String[]> seed = new ArrayList<>();
        if (System.getProperty("seed") != null) {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("seed")))) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    // Blank and # lines are dropped; splitting at most five ways keeps the spaces
                    // inside the fifth field, so a line "a b c d e f" gives f[4] = "e f".
                    seed.add(line.trim().split("\\s+", 5));
                }
            }
        }
        Backend backend = Backend.get();
        // The app's static files are served by the backend's file server on this machine.
        UriProvider.setStaticHost(UploadServer.urlPrefix());
        // First pass over the seed: every kind that shapes backend or config state before the app
        // starts; f[0] picks the kind and the rest are its fields.
        for (String[] f : seed) {
            switch (f[0]) {
                // Underscores in the name stand for spaces; a fourth field, when present, is the
                // user's platform id, which the sign-in step below also reads.
                case "user": backend.friendFinder.addUser(Long.parseLong(f[1]), f[2].replace('_', ' ')).facebookId = f.length > 3 ? f[3] : null; break;
                case "online": backend.users.setOnline(Long.parseLong(f[1]), "", "");
                    backend.friendFinder.setOnline(Long.parseLong(f[1]), true); break;
                case "follow": backend.relation.follow(Long.parseLong(f[1]), Long.parseLong(f[2]), EPath.PATH_OTHER); break;
                // The session id is derived from the sender and receiver uids; only an
                // official-account notice gets the push_source extra.
                case "msg": backend.messaging.deliver(Long.parseLong(f[1]), Long.parseLong(f[2]), MsgType.kMsgTypeUser.getValue(),
                        MsgInnerType.valueOf(f[3]).getValue(), com.yy.hiyo.im.Utils.getSessionId(Long.parseLong(f[1]),
                                Long.parseLong(f[2])), f[4], "", "", // the server gives an official account's notice its push source
                        f[3].equals("kMsgInnerOfficialAccount") ? "{\"push_source\":\"0\"}" : ""); break;
                case "visit": backend.visits.visit(Long.parseLong(f[1]), new UserInfo.Builder().uid(Long.parseLong(f[2]))
                        .nick(f[3]).build(), Long.parseLong(f[4])); break;
                case "channel": backend.channels.addChannel(f[1], f[2], Long.parseLong(f[3])); break;
                case "join": backend.channels.join(Long.parseLong(f[1]), f[2], Integer.parseInt(f[3])); break;
                case "enter": backend.channels.enter(Long.parseLong(f[1]), f[2]); break;
                case "post": backend.posts.addPost(f[1], Long.parseLong(f[2]), f.length > 4 ? f[4] : "", Long.parseLong(f[3])); break;
                // The five-way split may have cut the item list into f[3] and f[4], so they are
                // joined and split again; with no f[3] the list is empty.
                case "tab": backend.recharge.addTab(f[1], f[2], f.length > 3 ? f[3].concat(f.length > 4 ? " " + f[4] : "").split(" ") : new String[0]); break;
                case "banner": backend.recharge.setBanner(f[1], f[2]); break;
                case "sticker": sticker(f[1]); break;
                case "game": backend.game.addGame(f[1], f[2], f[3]); break;
                // The notice text is every field from the fourth on, joined by spaces; the third
                // field is parsed as a number.
                case "notice": backend.channels.addNotice(f[1], String.join(" ", List.of(f).subList(3, f.length)), Long.parseLong(f[2])); break;
                case "ad": AdService.setSessionAd(f[1], String.join(" ", List.of(f).subList(2, f.length))); break;
                case "like": backend.posts.likes(f[2]).add(Long.parseLong(f[1])); break;
                // f[4] holds the owner and an optional name: an owner of - becomes empty, and a
                // missing name falls back to the account id, which uid f[1] then follows.
                case "account": String[] on = f[4].split("\\s+", 2);
                    backend.sessions.addAccount(new SubAccountInfo.Builder().sub_account_id(f[2]).sub_account_type(Integer.parseInt(f[3]))
                            .owner_id(on[0].equals("-") ? "" : on[0]).status(0).name(on.length > 1 ? on[1] : f[2]).build());
                    backend.sessions.follows(Long.parseLong(f[1])).add(f[2]); break;
                case "config": UnifyConfig.putConfigJson(BssCode.valueOf(f[1]), String.join(" ", Arrays.copyOfRange(f, 2, f.length))); break;
                // Seed lines run before the activity is built, so the application context is set
                // first for SettingFlags; true or false is stored as a boolean, anything else as a
                // string.
                case "setting": RuntimeContext.sApplicationContext = RuntimeEnvironment.getApplication();
                    if (f[2].matches("true|false")) SettingFlags.setBoolean(f[1], Boolean.parseBoolean(f[2]));
                    else SettingFlags.setStringValue(f[1], f[2]); break;
                case "cim": backend.messaging.setUseCim(Long.parseLong(f[1]), f[2].equals("on")); break;
                // A room recommendation's second field is its kind, turned into its place in the
                // list: game 0, chat 1, date 2, ktv 3, and an unknown kind gives -1.
                case "recommend": if (f[1].equals("discover")) backend.channels.recommendDiscovery();
                    else backend.channels.recommend(f[1], List.of("game", "chat", "date", "ktv").indexOf(f[2]), f.length > 4 ? f[4] : "", f[3]); break;
                // These kinds act only after the activity is up and are handled in later passes.
                case "ban": case "signin": case "pk": break;
                // Any other kind stops the run, so a mistyped seed line is never skipped silently.
                default: throw new IllegalArgumentException("unknown seed line " + String.join(" ", f));
            }
        }
        // -Duid falls back to DEFAULT_UID; without -Dtab the tab extra is null.
        Intent intent = new Intent().putExtra(StartActivity.EXTRA_UID,
                Long.getLong("uid", StartActivity.DEFAULT_UID)).putExtra(StartActivity.EXTRA_TAB, System.getProperty("tab"));
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent);
        StartActivity activity = controller.get();
        // -Dbackground drives the lifecycle by hand: create, drain the looper, then run through to
        // visible and straight on to stop.
        if (Boolean.getBoolean("background")) {
            // The app starts unseen (as when a push wakes it); its window is shown and left at
            // once, so it goes on in the background.
            controller.create();
            shadowOf(Looper.getMainLooper()).idle();
            controller.start().postCreate(null).resume().visible().pause().stop();
            System.out.println("in the background");
        } else {
            controller.setup();
        }
        // The device's Facebook app is signed in, with the users who have a Facebook id as friends.
        List<String> facebookFriends = new ArrayList<>();
        // Collects platform id and name pairs, in that order, from user lines with a fourth field,
        // as the device sign-in's friend list.
        for (String[] f : seed) {
            if (f[0].equals("user") && f.length > 3) {
                facebookFriends.add(f[3]);
                facebookFriends.add(f[2]);
            }
        }
        if (!facebookFriends.isEmpty()) {
            SignIn.FACEBOOK.signIn("device", facebookFriends.toArray(new String[0]));
        }
        // signin lines pick the ZALO sign-in by name and FACEBOOK for anything else, and sign in
        // the given account.
        for (String[] f : seed) {
            if (f[0].equals("signin")) {
                (f[1].equals("zalo") ? SignIn.ZALO : SignIn.FACEBOOK).signIn(f[2]);
            }
        }
        // Eleven seconds of looper time lets the startup stage at ten seconds fire before the
        // message is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        for (String[] f : seed) {
            // ban's second field is seconds from now: 60 bans until the current time plus 60000
            // ms.
            if (f[0].equals("ban")) {
                backend.ban(Long.parseLong(f[1]), System.currentTimeMillis() + Long.parseLong(f[2]) * 1000);
            } else if (f[0].equals("pk")) {
                // Made once the app is up, so that it is fresh (30 s) when its message arrives.
                backend.game.invite(Long.parseLong(f[1]), Long.parseLong(f[2]), f[3]);
            }
        }
        String msg = System.getProperty("msg", "");
        if (!msg.isEmpty()) {
            String arg = System.getProperty("arg");
            // Without a bundle the argument becomes the message object: "42" a Long 42, "callback"
            // the printing callback, any other text the string itself.
            Object obj = arg == null ? null : arg.matches("-?\\d+") ? (Object) Long.valueOf(arg) : arg.equals("callback") ? CALLBACK : arg;
            Message message = Message.obtain();
            message.what = messageId(msg);
            // An argument with = builds a Bundle set as both the message data and its object, so a
            // handler reading either finds it.
            if (arg != null && arg.contains("=")) {
                Bundle bundle = new Bundle();
                for (String pair : arg.split(",")) {
                    String[] kv = pair.split("=", 2);
                    // Plain digits are a long and digits ending in i an int:
                    // "uid=7,count=2i,on=true,name=x" puts long 7, int 2, boolean true and string
                    // x.
                    if (kv[1].matches("-?\\d+")) {
                        bundle.putLong(kv[0], Long.parseLong(kv[1]));
                    } else if (kv[1].matches("-?\\d+i")) {
                        bundle.putInt(kv[0], Integer.parseInt(kv[1].substring(0, kv[1].length() - 1)));
                    } else if (kv[1].equals("true") || kv[1].equals("false")) {
                        bundle.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
                    } else {
                        bundle.putString(kv[0], kv[1]);
                    }
                }
                message.setData(bundle);
                message.obj = bundle;
            } else {
                message.obj = obj;
            }
            // -Dsync delivers at once and prints the handler's return value; otherwise the message
            // is queued and handled while the looper runs below.
            if (Boolean.getBoolean("sync")) {
                System.out.println("answer: " + MsgDispatcher.getInstance().sendMessageSync(message));
            } else {
                MsgDispatcher.getInstance().sendMessage(message);
            }
            System.out.println("sent " + msg + (arg == null ? "" : " " + arg));
        }
        String notify = System.getProperty("notify", "");
        if (!notify.isEmpty()) {
            String arg = System.getProperty("arg");
            // The notification id is the named public int field of ChatNotificationDef; -Darg must
            // parse as an int here.
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.class.getField(notify).getInt(null),
                    arg == null ? null : Integer.valueOf(arg)));
            System.out.println("notified " + notify + (arg == null ? "" : " " + arg));
        }
        // Each round sleeps in real time, then runs a second of looper time, so work finished off
        // the main thread can post back and be handled before the report.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("posted notifications:");
        for (android.app.Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        System.out.println("windows (bottom to top):");
        for (AbstractWindow window : activity.getWindowStack().getWindows()) {
            System.out.println("  " + window.getName());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("visible texts:");
        printTexts(root);
        // 720 by 1280 pixels is the configured 360dp by 640dp screen at xhdpi's scale of 2; the
        // view is measured and laid out to it before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot);
    }

    /** -Darg=callback: the HTTP answer's callback a module hands with its message; it prints the answer. */
    static final INetRespCallback<Object> CALLBACK = new INetRespCallback<Object>() {
        @Override
        public void onError(Call call, Exception e, int id) {
            System.out.println("callback error: " + e);
        }

        @Override
        public void onResponse(String url, BaseResponseBean<Object> response, int id) {
            System.out.println("callback answer: code " + response.code + " " + response.message + ", data " + response.data);
        }
    };

    /**
     * A plain picture in place as the app's sticker pack's file name (which the mix module reads),
     * and kept by the backend's file server under the pack's address of it.
     */
    static void sticker(String name) throws Exception {
        // The directory comes from the controller's own packDir, so the file lands where the mix
        // module looks; mkdirs creates it on a first run.
        File dir = WhatsAppStickerController.packDir(RuntimeEnvironment.getApplication(), "im_stickers");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64 by 64 solid orange square, encoded once as PNG and used for both the file and the
        // served copy.
        bitmap.eraseColor(Color.rgb(255, 160, 0));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(dir, name).toPath(), png.toByteArray());
        // Every sticker of the pack whose image file has this name has its download url served
        // with the same bytes.
        for (Sticker sticker : StickerPackHelper.createStickerPack().stickers) {
            if (sticker.imageFile.equals(name)) {
                Backend.get().upload.keep(sticker.downloadUrl, ByteString.of(png.toByteArray()));
            }
        }
    }

    /**
     * Returns the first HOLDERS class's int field of that name; a missing class or field moves on
     * to the next, and finding none throws.
     */
    static int messageId(String name) throws Exception {
        for (String holder : HOLDERS) {
            try {
                return Class.forName(holder).getField(name).getInt(null);
            } catch (ClassNotFoundException | NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("no message id named " + name);
    }

    static void printTexts(View view) {
        // A view that isn't shown, by itself or through an ancestor, is skipped with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
