package com.yy.im.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.appbase.ui.widget.bar.SimpleTitleBar;
import com.yy.im.R;
import com.yy.im.ui.window.ChatSessionPageWindow;
import com.yy.im.ui.window.StrangerSessionWindow2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Long-pressing a row, and deleting strangers' chats in the stranger list's edit mode. */
public class ChatsTabMenuTest extends ChatsTabTestBase {
    private static final long OTHER_STRANGER = 20013;

    @Test
    public void aLongPressedRowsMenuPinsAndDeletesIt() {
        storeChats();
        ChatSessionPageWindow page = showTab();

        longPressRow(page, "Bob");
        assertTrue(menu().toString(), menu().containsAll(List.of("Delete", "Stick to top", "Ignore")));
        choose("Stick to top");
        layout();
        assertEquals(List.of("Strangers", "Bob", "Ann"), titles(rowsIn(page)));

        longPressRow(page, "Bob");
        choose("Delete");
        layout();
        assertEquals(List.of("Strangers", "Ann"), titles(rowsIn(page)));
    }

    @Test
    public void theStrangerListsEditModeDeletesTheSelectedChats() {
        StrangerSessionWindow2 window = openStrangers();

        clickRightButton(window);
        assertTrue(texts(window).contains("Done"));
        assertEquals(View.VISIBLE, rowView(window, "Dee").findViewById(R.id.iv_session_tag).getVisibility());
        // Every row starts selected: Dee's is taken out of the selection, and its mark goes.
        tapRow(window, "Dee");
        assertEquals(View.GONE, rowView(window, "Dee").findViewById(R.id.iv_session_tag).getVisibility());
        assertEquals(View.VISIBLE, rowView(window, "Cid").findViewById(R.id.iv_session_tag).getVisibility());
        clickText(window, "Done");
        confirmDelete();

        layout();
        assertEquals(List.of("Dee"), titles(rowsIn(window)));
        assertFalse(texts(window).contains("Done"));
    }

    @Test
    public void aNewEditModeStartsFromAFreshSelection() {
        StrangerSessionWindow2 window = openStrangers();
        clickRightButton(window);
        tapRow(window, "Dee");
        clickText(window, "Done");
        confirmDelete();
        layout();
        Dialog confirm = ShadowDialog.getLatestDialog();

        // Again, with Dee taken out: nothing is selected, so edit mode ends without asking.
        clickRightButton(window);
        tapRow(window, "Dee");
        clickText(window, "Done");

        assertSame(confirm, ShadowDialog.getLatestDialog());
        layout();
        assertEquals(List.of("Dee"), titles(rowsIn(window)));
    }

    private StrangerSessionWindow2 openStrangers() {
        storeChats();
        nick(OTHER_STRANGER, "Dee");
        store(OTHER_STRANGER, "hello", 5000, false);
        ChatSessionPageWindow page = showTab();
        tapRow(page, "Strangers");
        layout();
        StrangerSessionWindow2 window = (StrangerSessionWindow2) currentWindow();
        assertEquals(List.of("Dee", "Cid"), titles(rowsIn(window)));
        return window;
    }

    /** Taps the right-hand button of the window's title bar. */
    private void clickRightButton(View window) {
        SimpleTitleBar bar = window.findViewById(R.id.stb);
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            View child = bar.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.hasOnClickListeners()) {
                child.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no right button");
    }

    private void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        assertTrue("no " + text + " in " + texts(root), !found.isEmpty());
        found.get(0).performClick();
        settle();
    }

    private void confirmDelete() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tv_delete_confirm).performClick();
        settle();
    }

    private List<String> menu() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no menu shows", dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    private void choose(String item) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    private static void find(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
