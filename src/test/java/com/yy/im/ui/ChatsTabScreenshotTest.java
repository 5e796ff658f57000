/*
 * Draws the chats tab into a bitmap and writes it as a PNG, so its layout can be inspected by eye.
 * Each test first asserts on the state it draws, then calls shoot.
 */
package com.yy.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.yy.im.R;
import com.yy.im.ui.window.ChatSessionPageWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chats tab drawn as the start's screenshot draws the screen, saved under target/ to be
 * looked at: chats-tab.png (rows, the notification tip), chats-tab-empty.png (no chats) and
 * stranger-list.png (the stranger list in edit mode).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatsTabScreenshotTest extends ChatsTabTestBase {

    @Test
    public void theTabDrawsItsRows() throws Exception {
        // Notifications are turned off before the tab shows, so the notification tip appears in
        // the picture along with the unread rows.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        pin(storeChats());
        ChatSessionPageWindow page = showTab();
        assertEquals(List.of("Strangers", "Ann", "Bob"), titles(rowsIn(page)));
        shoot("target/chats-tab.png");
    }

    @Test
    public void theEmptyTabDrawsItsTip() throws Exception {
        ChatSessionPageWindow page = showTab();
        assertTrue(texts(page).contains(page.getContext().getString(R.string.chat_contact_tips1)));
        shoot("target/chats-tab-empty.png");
    }

    @Test
    public void theStrangerListDrawsItsEditMode() throws Exception {
        storeChats();
        ChatSessionPageWindow page = showTab();
        tapRow(page, "Strangers");
        View bar = currentWindow().findViewById(R.id.stb);
        ((android.view.ViewGroup) bar).getChildAt(2).performClick();
        settle();
        layout();
        assertTrue(texts(currentWindow()).contains("Done"));
        shoot("target/stranger-list.png");
    }

    private void shoot(String file) throws Exception {
        layout();
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp screen at xhdpi's density of 2. The
        // decor view is drawn whole after a fresh layout.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
