/*
 * Shows the friend list view model's contact rows in a plain ListView without dividers, and opens
 * a chat when a friend row is tapped. The adapter is made from the view model's friend list
 * LiveData. onHide unregisters it and onShow attaches it again. The registered flag makes repeated
 * hide or show calls do nothing.
 */
package com.yy.im.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.im.ImService;
import com.yy.im.listener.ShowHideView;
import com.yy.im.model.ContactItem;
import com.yy.im.model.FriendItemModel;
import com.yy.im.ui.adapter.ContactListAdapter;
import com.yy.im.viewmodel.FriendListViewModel;

/**
 * The friends tab's list: the view model's contact rows (titles, the public chat, the friends with
 * their online state); a tap on a friend opens the chat with them.
 */
public class FriendsComponent implements ShowHideView {
    /** The chat is opened from the friend list. */
    public static final int SOURCE_FRIEND_LIST = 3;

    private final ListView listView;
    private final ContactListAdapter adapter;
    /**
     * Starts true, so the first onShow does not call attach; onShow calls attach again only after
     * an onHide.
     */
    private boolean registered = true;

    public FriendsComponent(Context context, ViewGroup parent, FriendListViewModel viewModel) {
        listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        adapter = new ContactListAdapter(viewModel.getFriendListLiveData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((list, view, position, id) -> {
            ContactItem item = adapter.getItemAt(position);
            // Rows that are not a FriendItemModel do nothing when tapped.
            if (item instanceof FriendItemModel) {
                ImService im = ServiceManagerProxy.getService(ImService.class);
                // If the IM service is not available, the tap is dropped.
                if (im != null) {
                    // Opens the chat with the friend's uid, marked as coming from the friend list
                    // (source 3).
                    im.openImPage(new ImPageSourceData(((FriendItemModel) item).getUid(), SOURCE_FRIEND_LIST));
                }
            }
        });
    }

    @Override
    public View getView() {
        return listView;
    }

    @Override
    public void onShow() {
        if (!registered) {
            registered = true;
            adapter.attach();
        }
    }

    @Override
    public void onHide() {
        if (registered) {
            registered = false;
            adapter.unregister();
        }
    }

    public ContactListAdapter getAdapter() {
        return adapter;
    }
}
