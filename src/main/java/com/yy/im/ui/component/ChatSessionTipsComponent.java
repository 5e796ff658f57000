/*
 * Builds the contacts tip view from its layout and keeps it in step with the view model. The
 * permission and close buttons call the view model's handlers. Two property callbacks copy
 * contactTips into the text view and turn contactClosed into the root's visibility. onHide removes
 * both callbacks and onShow adds them back and reloads the text, so the view follows the view
 * model only while it is shown.
 */
package com.yy.im.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Observable;

import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.im.R;
import com.yy.im.listener.ShowHideView;
import com.yy.im.viewmodel.ChatSessionViewModel;

/**
 * The contacts tip at the head of the chats list: the view model's contactTips text, a button
 * that asks for the contacts permission and a close button. Once closed (contactClosed) it
 * hides until the view model opens it again.
 */
public class ChatSessionTipsComponent implements ShowHideView {
    private final View rootView;
    private final YYTextView tipsView;
    private final ChatSessionViewModel viewModel;

    private final Observable.OnPropertyChangedCallback tipsCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Reads the current value and ignores propertyId, so any change notification refreshes
            // the whole text.
            tipsView.setText(viewModel.contactTips.get());
        }
    };

    private final Observable.OnPropertyChangedCallback closedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Only an explicit TRUE hides the tip; a null or false value shows it.
            rootView.setVisibility(Boolean.TRUE.equals(viewModel.contactClosed.get()) ? View.GONE : View.VISIBLE);
        }
    };

    public ChatSessionTipsComponent(Context context, ViewGroup parent, ChatSessionViewModel viewModel) {
        this.viewModel = viewModel;
        // attachToRoot is false: parent only supplies layout params, and the caller places
        // getView() itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.im_chat_session_tips_component, parent, false);
        tipsView = rootView.findViewById(R.id.tv_contact_tips);
        rootView.findViewById(R.id.tv_bind).setOnClickListener(viewModel::onContactClick);
        rootView.findViewById(R.id.iv_tips_close).setOnClickListener(viewModel::onCloseContactTipsClick);
        // Sets the text once now, because the callback fires only on later changes.
        tipsView.setText(viewModel.contactTips.get());
        viewModel.contactTips.addOnPropertyChangedCallback(tipsCallback);
        viewModel.contactClosed.addOnPropertyChangedCallback(closedCallback);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onShow() {
        viewModel.contactTips.addOnPropertyChangedCallback(tipsCallback);
        viewModel.contactClosed.addOnPropertyChangedCallback(closedCallback);
        // Reloads the text, since changes made while hidden were not heard.
        tipsView.setText(viewModel.contactTips.get());
    }

    @Override
    public void onHide() {
        viewModel.contactTips.removeOnPropertyChangedCallback(tipsCallback);
        viewModel.contactClosed.removeOnPropertyChangedCallback(closedCallback);
    }
}
