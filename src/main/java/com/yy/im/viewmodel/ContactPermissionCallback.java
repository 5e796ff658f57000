/*
 * Receives the result of a contact permission check and, on the main thread, stores it in the view
 * model's contactStateLiveData as 2 when permission is granted and 1 when not, skipping the update
 * if that LiveData is null.
 */
package com.yy.im.viewmodel;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.im.ContactUtils;

class ContactPermissionCallback implements ContactUtils.IContactPermissionCheckCallBack {
    final ChatSessionViewModel viewModel;

    ContactPermissionCallback(ChatSessionViewModel chatSessionViewModel) {
        this.viewModel = chatSessionViewModel;
    }

    @Override
    public void onHasContactPermissionCallBack(final boolean hasPermission) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (viewModel.contactStateLiveData != null) {
                    viewModel.contactStateLiveData.setValue(hasPermission ? 2 : 1);
                }
            }
        });
    }
}
