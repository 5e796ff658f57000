/*
 * Shows the "create a channel" row: the binder's onCreateViewHolder inflates the shared
 * channel_entry_item layout into a CreateChannelItemVH, and setData puts the item's text into its
 * channel_entry_text view. No tap handler is set here.
 */
package com.yy.hiyo.channel.base.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yy.appbase.R;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.hiyo.channel.base.CreateChannelItem;

/** The "create a channel" row of a channel list, from the page numbered from (reported). */
public class CreateChannelItemVH extends BaseItemBinder.ViewHolder<CreateChannelItem> {
    private final TextView textView;

    public CreateChannelItemVH(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.channel_entry_text);
    }

    @Override
    public void setData(CreateChannelItem data) {
        super.setData(data);
        // The text comes only from the item, so a CreateChannelItem whose text is null shows an
        // empty row.
        textView.setText(data.text);
    }

    public static BaseItemBinder<CreateChannelItem, CreateChannelItemVH> getBinder(final int from) {
        return new BaseItemBinder<CreateChannelItem, CreateChannelItemVH>() {
            @NonNull
            @Override
            protected CreateChannelItemVH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new CreateChannelItemVH(createItemView(inflater, parent, R.layout.channel_entry_item));
            }
        };
    }
}
