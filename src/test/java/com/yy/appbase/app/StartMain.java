package com.yy.appbase.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ui.AbstractWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app, lets its stages run, sends the message that
 * -Dmsg names (with -Darg), then prints the window stack and the visible texts and saves
 * -Dshot (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {
    static final String[] HOLDERS = {"com.yy.im.messagedefs.ChatMessageDef", "com.yy.appbase.AppbaseMsgDef",
            "com.yy.im.ImNotifyConst$ChatMessageDef", "com.yy.framework.core.BaseMsgDef"};

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Intent intent = new Intent().putExtra(StartActivity.EXTRA_UID,
                Long.getLong("uid", StartActivity.DEFAULT_UID)).putExtra(StartActivity.EXTRA_TAB, System.getProperty("tab"));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        String msg = System.getProperty("msg", "");
        if (!msg.isEmpty()) {
            String arg = System.getProperty("arg");
            Object obj = arg == null ? null : arg.matches("-?\\d+") ? (Object) Long.valueOf(arg) : arg;
            MsgDispatcher.getInstance().sendMessage(messageId(msg), obj);
            System.out.println("sent " + msg + (arg == null ? "" : " " + arg));
        }
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("windows (bottom to top):");
        for (AbstractWindow window : activity.getWindowStack().getWindows()) {
            System.out.println("  " + window.getName());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("visible texts:");
        printTexts(root);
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
