/*
 * Chat input bar that inflates its layout into itself as a vertical column and ties an
 * EmoticonViewHandler to the text field and the emoticon panel. The constructors only find the
 * views, so the page must call initInput, initEmotion and initToolbar to wire the taps, and
 * setInputListener to receive them. Each listener reads inputListener when its event fires, so the
 * listener may be set before or after the init calls. Events that fire while no listener is set
 * are dropped.
 */
package com.yy.im.module.room;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.yy.base.memoryrecycle.views.YYLinearLayout;
import com.yy.hiyo.emotion.base.EmoticonViewHandler;
import com.yy.im.R;

/**
 * 聊天输入栏：输入框、发送键、表情面板开关和更多按钮，事件交给 InputListener
 */
public class InputLayout extends YYLinearLayout {

    /** What the input bar tells its page. Only sending a text has no default. */
    public interface InputListener {
        /**
         * Called from the send key with the raw text, and with auto-send on, with the trimmed text
         * once it ends in a newline.
         */
        void sendTextMessage(String content);

        default void onInputCleared() {
        }

        default void onInputTouched() {
        }

        default void onInputClosed() {
        }

        /** True sends a text as soon as a line is complete; the send key sends otherwise. */
        default boolean isAutoSendEnabled() {
            return false;
        }

        default void onEmojiTabChanged() {
        }

        default void onKeyboardStateChanged(boolean show) {
        }

        default void onPanelDismiss() {
        }

        default void onMoreClick() {
        }
    }

    private EditText input;
    private View sendView;
    private EmoticonViewHandler emoticonHandler;
    private InputListener inputListener;

    public InputLayout(Context context) {
        super(context);
        init(context);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_im_input, this, true);
        input = findViewById(R.id.et_im_input);
        sendView = findViewById(R.id.tv_im_send);
        // The handler switches between the soft keyboard and the emoticon panel; the emoticon
        // button and updateKeyboardState both go through it.
        emoticonHandler = new EmoticonViewHandler(input, findViewById(R.id.fl_im_emoticon_panel));
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public EmoticonViewHandler getEmoticonHandler() {
        return emoticonHandler;
    }

    /** The text field: a tap opens the keyboard, the send key hands the text on. */
    public void initInput() {
        input.setOnClickListener(v -> {
            emoticonHandler.showSoftKeyboard();
            if (inputListener != null) {
                inputListener.onInputTouched();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener == null) {
                    return;
                }
                // Runs on every edit, setInputText included. Empty text reports a clear.
                // Otherwise, with auto-send on, text ending in a newline is sent trimmed, so
                // typing "hi" then Enter sends "hi". The field itself is not emptied here.
                if (s.length() == 0) {
                    inputListener.onInputCleared();
                } else if (inputListener.isAutoSendEnabled() && s.toString().endsWith("\n")) {
                    inputListener.sendTextMessage(s.toString().trim());
                }
            }
        });
        sendView.setOnClickListener(v -> {
            if (inputListener != null) {
                // The send key passes the text untrimmed, unlike auto-send, so "hi " is sent as
                // "hi ".
                inputListener.sendTextMessage(input.getText().toString());
            }
        });
    }

    /** The emoticon button opens the panel, or goes back to the keyboard when it is open. */
    public void initEmotion() {
        findViewById(R.id.iv_im_emotion).setOnClickListener(v -> {
            // While the panel is open the button returns to the keyboard; onEmojiTabChanged is
            // reported only when the panel is opened.
            if (emoticonHandler.isEmoticonViewVisible()) {
                emoticonHandler.showSoftKeyboard();
            } else {
                emoticonHandler.showEmoticonView();
                if (inputListener != null) {
                    inputListener.onEmojiTabChanged();
                }
            }
        });
    }

    public void initToolbar() {
        findViewById(R.id.iv_im_more).setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.onMoreClick();
            }
        });
    }

    public void setInputText(String text) {
        input.setText(text);
        // Moves the cursor to the end. setText also fires the text watcher, so setting an empty
        // text reports onInputCleared.
        input.setSelection(input.getText().length());
    }

    public void updateKeyboardState(boolean show) {
        // Records the keyboard state the caller observed in the handler first, then passes it on
        // to the listener.
        emoticonHandler.setSoftKeyboardShowing(show);
        if (inputListener != null) {
            inputListener.onKeyboardStateChanged(show);
        }
    }
}
