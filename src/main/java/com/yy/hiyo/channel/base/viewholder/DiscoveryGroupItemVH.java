/*
 * Shows the "discover group chats" row, which carries no data of its own: the binder inflates the
 * same channel_entry_item layout as the create row, and the holder fills the text once from a
 * string resource.
 */
package com.yy.hiyo.channel.base.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yy.appbase.R;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.hiyo.channel.base.bean.DiscoveryGroupItem;

/** The "discover group chats" row of a channel list. */
public class DiscoveryGroupItemVH extends BaseItemBinder.ViewHolder<DiscoveryGroupItem> {

    public DiscoveryGroupItemVH(@NonNull View itemView) {
        // The text is set here in the constructor, not in a setData, since every
        // DiscoveryGroupItem shows the same words; no tap handler is set here.
        super(itemView);
        ((TextView) itemView.findViewById(R.id.channel_entry_text)).setText(R.string.channel_discover_groups);
    }

    public static BaseItemBinder<DiscoveryGroupItem, DiscoveryGroupItemVH> getBinder() {
        return new BaseItemBinder<DiscoveryGroupItem, DiscoveryGroupItemVH>() {
            @NonNull
            @Override
            protected DiscoveryGroupItemVH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new DiscoveryGroupItemVH(createItemView(inflater, parent, R.layout.channel_entry_item));
            }
        };
    }
}
