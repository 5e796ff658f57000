/*
 * Coordinates an input's soft keyboard with the emoticon panel. showEmoticonView tells the
 * callbacks before it acts, builds the pages if needed, closes the keyboard, then shows the panel
 * and tells the callbacks again. showSoftKeyboard tells the callbacks, closes the panel, focuses
 * the input and asks the input method to show. The panel's visibility is the only record of
 * whether it is open, while softKeyboardShowing is this handler's own flag and is not read from
 * the system.
 */
package com.yy.hiyo.emotion.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches an input between the soft keyboard and an emoticon panel: at most one of them is open,
 * and the callbacks hear the panel open and close. The panel's pages are the callbacks' emoji and
 * sticker pages, made when it first opens, with a tab each (its content description) to pick one.
 */
public class EmoticonViewHandler {

    public interface EmoticonHandlerCallback {
        void beforeEmoticonShow();

        void beforeInputShow();

        void onEmoticonPanelShow(View emoticonView);

        void onEmoticonPanelHide(View emoticonView);

        /** The panel's emoji list: loads it (inited: whether it was loaded before). */
        default void loadEmojiList(boolean inited, com.yy.appbase.service.IFeatchEmojiListCallback callback) {
        }

        default void setEmojiListCallback(com.yy.appbase.service.IEmojiListCallback callback) {
        }

        /** The view of the panel's emoji page; null for none. */
        default View createEmojiPanelView(Context context) {
            return null;
        }

        /** The view of the panel's sticker page; null for none. */
        default View createInputHandler(Context context) {
            return null;
        }

        default void onEmojiSelected(com.yy.im.module.room.data.InteractiveEmojiData emoji) {
        }

        default void onGifSelected(com.yy.hiyo.emotion.base.gif.bean.GifSet gif) {
        }

        default void onFavorItemClick(net.ihago.im.srv.emoji.FavorItem item) {
        }

        default void onHotEmojiClick(com.yy.hiyo.emotion.base.hotemoji.HotEmojiItem item) {
        }
    }

    private final EditText input;
    private final View emoticonView;
    /**
     * Kept in the order added, without duplicates, and no method removes one. Each loop that tells
     * them walks a copy, so a callback may add another callback while it is being told.
     */
    private final List<EmoticonHandlerCallback> callbacks = new ArrayList<>();
    private boolean softKeyboardShowing;

    public EmoticonViewHandler(EditText input, View emoticonView) {
        this.input = input;
        this.emoticonView = emoticonView;
        // The panel starts hidden, so the first showEmoticonView gets past its visibility check.
        emoticonView.setVisibility(View.GONE);
    }

    public void addEmoticonHandlerCallback(EmoticonHandlerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean isEmoticonViewVisible() {
        return emoticonView.getVisibility() == View.VISIBLE;
    }

    public void showEmoticonView() {
        if (isEmoticonViewVisible()) {
            return;
        }
        for (EmoticonHandlerCallback callback : new ArrayList<>(callbacks)) {
            callback.beforeEmoticonShow();
        }
        // Pages are built after beforeEmoticonShow, so callbacks can prepare what
        // createEmojiPanelView and createInputHandler return.
        addPages();
        hideSoftKeyboard();
        emoticonView.setVisibility(View.VISIBLE);
        for (EmoticonHandlerCallback callback : new ArrayList<>(callbacks)) {
            callback.onEmoticonPanelShow(emoticonView);
        }
    }

    /** The pages once, below their tabs; the first is shown. */
    private void addPages() {
        // A panel that is not a ViewGroup gets no pages, and one that already has children is left
        // as it is, so a callback added after the first build adds no pages.
        if (!(emoticonView instanceof ViewGroup) || ((ViewGroup) emoticonView).getChildCount() > 0) {
            return;
        }
        Context context = emoticonView.getContext();
        List<View> pages = new ArrayList<>();
        // Each callback gives at most two pages, emoji then sticker, in callback order; with two
        // callbacks that both give both, the pages run emoji1, sticker1, emoji2, sticker2.
        for (EmoticonHandlerCallback callback : callbacks) {
            View emoji = callback.createEmojiPanelView(context);
            View sticker = callback.createInputHandler(context);
            if (emoji != null) {
                pages.add(emoji);
            }
            if (sticker != null) {
                pages.add(sticker);
            }
        }
        // With no pages nothing is added, so the panel stays without children and the next show
        // tries again.
        if (pages.isEmpty()) {
            return;
        }
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        FrameLayout frame = new FrameLayout(context);
        panel.addView(tabs);
        // A zero height with weight 1 lets the page frame fill whatever height the tab row leaves.
        panel.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        for (View page : pages) {
            TextView tab = new TextView(context);
            tab.setText(page.getContentDescription());
            tab.setPadding(24, 12, 24, 12);
            // Each tab's listener holds its own page and the full list, and shows that page while
            // hiding all the others.
            tab.setOnClickListener(v -> {
                for (View other : pages) {
                    other.setVisibility(other == page ? View.VISIBLE : View.GONE);
                }
            });
            tabs.addView(tab);
            page.setVisibility(page == pages.get(0) ? View.VISIBLE : View.GONE);
            frame.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ((ViewGroup) emoticonView).addView(panel);
    }

    public void hideEmoticonView() {
        if (!isEmoticonViewVisible()) {
            return;
        }
        // The panel is hidden before the callbacks hear of it, so they already see it as GONE.
        emoticonView.setVisibility(View.GONE);
        for (EmoticonHandlerCallback callback : new ArrayList<>(callbacks)) {
            callback.onEmoticonPanelHide(emoticonView);
        }
    }

    public void showSoftKeyboard() {
        for (EmoticonHandlerCallback callback : new ArrayList<>(callbacks)) {
            callback.beforeInputShow();
        }
        // The panel closes after beforeInputShow, and its hide callbacks run before the keyboard
        // is asked for.
        hideEmoticonView();
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service the request is skipped, but the flag below still becomes
        // true.
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
        softKeyboardShowing = true;
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        // Focus is dropped even when no input method service was found.
        input.clearFocus();
        softKeyboardShowing = false;
    }

    public boolean isSoftKeyboardShowing() {
        return softKeyboardShowing;
    }

    /** What the page saw of the keyboard (it may open or close it without this handler). */
    public void setSoftKeyboardShowing(boolean showing) {
        softKeyboardShowing = showing;
    }
}
