/*
 * Sets the view model's contact state from a contact-permission check result: 2 when the
 * permission is held and 1 when it is not.
 */
package com.yy.im.viewmodel;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.im.ContactUtils;

class ContactCheckCallback implements ContactUtils.IContactPermissionCheckCallBack {
    final ChatSessionViewModel viewModel;

    ContactCheckCallback(ChatSessionViewModel model) {
        viewModel = model;
    }

    @Override
    public void onHasContactPermissionCallBack(final boolean hasContact) {
        // This is posted because LiveData.setValue must run on the main thread.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (viewModel.contactStateLiveData != null) {
                    viewModel.contactStateLiveData.setValue(hasContact ? 2 : 1);
                }
            }
        });
    }
}
