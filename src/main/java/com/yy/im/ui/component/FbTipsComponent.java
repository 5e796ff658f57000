package com.yy.im.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.im.R;
import com.yy.im.listener.ShowHideView;
import com.yy.im.viewmodel.ChatSessionViewModel;

/**
 * A tip filling an empty list: an icon, a title, a description and one button. The button's
 * type says what it does through the view model: 2 add friends, 3 find the phone's contacts,
 * 4 bind Zalo. Without a view model there is nothing for it to do, so it stays hidden.
 */
public class FbTipsComponent implements ShowHideView {
    private final View rootView;
    private final YYImageView iconView;
    private final YYTextView titleView;
    private final YYTextView descriptionView;
    private final YYTextView buttonView;
    private final ChatSessionViewModel viewModel;
    /**
     * 0 until set; a click then does nothing.
     */
    private int buttonType;

    public FbTipsComponent(Context context, ViewGroup parent, ChatSessionViewModel viewModel) {
        this.viewModel = viewModel;
        rootView = LayoutInflater.from(context).inflate(R.layout.im_fb_tips_component, parent, false);
        iconView = rootView.findViewById(R.id.iv_tips_icon);
        titleView = rootView.findViewById(R.id.tv_tips_title);
        descriptionView = rootView.findViewById(R.id.tv_tips_description);
        buttonView = rootView.findViewById(R.id.tv_func);
        buttonView.setOnClickListener(this::onButtonClick);
        // The button's click calls into the view model, so without one it is never shown.
        setButtonVisible(viewModel != null);
    }

    private void onButtonClick(View view) {
        // Types other than 2, 3 and 4 do nothing on click.
        if (buttonType == 2) {
            viewModel.onAddFriendsClick(view);
        } else if (buttonType == 3) {
            viewModel.onContactClick(view);
        } else if (buttonType == 4) {
            viewModel.onZaloBindClick(view);
        }
    }

    public FbTipsComponent setButtonType(int buttonType) {
        this.buttonType = buttonType;
        // Any other type leaves the button's current text.
        if (buttonType == 2) {
            buttonView.setText(R.string.btn_tips_add_friends);
        } else if (buttonType == 3) {
            buttonView.setText(R.string.btn_tips_find_contacts);
        } else if (buttonType == 4) {
            buttonView.setText(R.string.btn_tips_bind_zalo);
        }
        return this;
    }

    public FbTipsComponent setButtonVisible(boolean visible) {
        // A view model is required even when visible is true.
        buttonView.setVisibility(visible && viewModel != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public FbTipsComponent setIconRes(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    /** The icon's width and height, in pixels. */
    public FbTipsComponent setIconSize(int size) {
        // Uses the icon's layout params from the inflated layout, changed in place.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = size;
        params.height = size;
        iconView.setLayoutParams(params);
        return this;
    }

    /**
     * The cast holds only while the icon's parent is a LinearLayout. Changing params in place
     * needs requestLayout for the margin to apply.
     */
    public FbTipsComponent setIconMarginTop(int margin) {
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).topMargin = margin;
        iconView.requestLayout();
        return this;
    }

    /** The space between the icon and the title, in pixels. */
    public FbTipsComponent setTextMarginTop(int margin) {
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin = margin;
        titleView.requestLayout();
        return this;
    }

    public FbTipsComponent setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public FbTipsComponent setDescription(String description) {
        descriptionView.setText(description);
        return this;
    }

    public FbTipsComponent setAvatarVisible(boolean visible) {
        // GONE also frees the icon's space, so the title moves up.
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** The space below the tip, in pixels. */
    public FbTipsComponent setBottomMargin(int margin) {
        // Applied as bottom padding, so the gap counts inside the tip's own height.
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), margin);
        return this;
    }

    /** Style 0 is the plain tip, with no button; another style shows the button of that type. */
    public FbTipsComponent setStyle(int style) {
        // Example: setStyle(3) shows the find-contacts button; setStyle(0) sets type 0, so the
        // button is hidden and a click would do nothing.
        setButtonType(style);
        return setButtonVisible(style != 0);
    }

    public FbTipsComponent setVisibility(int visibility) {
        rootView.setVisibility(visibility);
        return this;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /** The tip holds no data of its own, so showing it starts nothing. */
    @Override
    public void onShow() {
    }

    /**
     * Nothing runs while shown, so there is nothing to stop.
     */
    @Override
    public void onHide() {
    }
}
