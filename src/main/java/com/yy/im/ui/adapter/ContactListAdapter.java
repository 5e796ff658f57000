/*
 * Adapts contact list items to seven data-binding layouts, one for each view type constant from 0
 * to 6, and binds each item to its row as a single variable. After every list refresh it rebuilds
 * a map from the text of each text item to that item's index in the list.
 */
package com.yy.im.ui.adapter;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.yy.im.ImCodeTable;
import com.yy.im.R;
import com.yy.im.model.ContactItem;
import com.yy.im.model.TextItemModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BindableListAdapter<ContactItem> {
    public static final int VIEW_TYPE_USER = 0; // contact user item
    public static final int VIEW_TYPE_LIST_TITLE = 1; // contact category title
    public static final int VIEW_TYPE_LIST_FRIENDS_ENTRANCE = 2; // entrance for add friends
    public static final int VIEW_TYPE_LIST_FOOTER = 3; // contact footer
    public static final int VIEW_TYPE_LIST_CONNECT_CONTACT_QUIZ = 4; // connect contact
    public static final int VIEW_TYPE_LIST_CHANNEL_ENTRANCE = 5; // channel
    public static final int VIEW_TYPE_LIST_TIME_DIVISION = 6; // time division

    /**
     * Filled only in onItemsChanged; the keys are item texts and the values are list indices,
     * rebuilt from scratch on each change.
     */
    private Map<String, Integer> userPositions = new HashMap<>();

    public ContactListAdapter(MutableLiveData<List<ContactItem>> liveData) {
        super(liveData);
    }

    @Override
    public void bindItem(ViewDataBinding databinding, ContactItem item, int position) {
        databinding.setVariable(ImCodeTable.item, item);
    }

    @Override
    public Map<Integer, Integer> getLayoutIds() {
        // A new map is built on every call, and getView asks for it for each row; its seven
        // entries make getViewTypeCount return 7.
        Map<Integer, Integer> ids = new HashMap<>();
        ids.put(VIEW_TYPE_USER, R.layout.im_contact_user_item);
        ids.put(VIEW_TYPE_LIST_TITLE, R.layout.im_contact_title_item);
        ids.put(VIEW_TYPE_LIST_FRIENDS_ENTRANCE, R.layout.im_add_friends_entrance);
        ids.put(VIEW_TYPE_LIST_FOOTER, R.layout.im_contact_footer);
        ids.put(VIEW_TYPE_LIST_CONNECT_CONTACT_QUIZ, R.layout.im_connect_contact_quiz_enter);
        ids.put(VIEW_TYPE_LIST_CHANNEL_ENTRANCE, R.layout.im_create_channel_entrance);
        ids.put(VIEW_TYPE_LIST_TIME_DIVISION, R.layout.im_contact_time_division);

        return ids;
    }

    @Override
    public void onItemsChanged() {
        super.onItemsChanged();
        // Cleared before the empty check, so an empty or null list leaves no old positions behind.
        userPositions.clear();
        List<ContactItem> dataItems = getItems();
        if (dataItems == null || dataItems.isEmpty()) {
            return;
        }

        for (int i = 0; i < dataItems.size(); i++) {
            ContactItem item = dataItems.get(i);
            // Only text items are indexed; if two share a text, the later index wins, so text A at
            // 0 and again at 4 keeps 4.
            if (item instanceof TextItemModel) {
                userPositions.put(((TextItemModel) item).getText(), i);
            }
        }
    }
}
