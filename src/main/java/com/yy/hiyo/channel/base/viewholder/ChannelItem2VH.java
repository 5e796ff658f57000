/*
 * Binds a MyChannelItem into a row of the channel list and builds the binder that makes such rows.
 * The constructor finds the avatar, name and label views and sets the row's tap handler once;
 * setData fills those views from the item. The tap handler looks up the row's data when the tap
 * happens instead of holding an item, and getBinder's onBindViewHolder runs the base binding
 * before it reports the item to onBind.
 */
package com.yy.hiyo.channel.base.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yy.appbase.R;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.appbase.ui.utils.AvatarUtils;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.channel.base.IChannelListener;
import com.yy.hiyo.channel.base.MyChannelItem;
import com.yy.appbase.ui.widget.image.CircleImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A row of the user's channel list: the owner's avatar, the channel's name and its game label. */
public class ChannelItem2VH extends BaseItemBinder.ViewHolder<MyChannelItem> {
    private final CircleImageView avatarView;
    private final TextView nameView;
    private final TextView labelView;

    public ChannelItem2VH(@NonNull View itemView, IChannelListener listener) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.channel_item_avatar);
        nameView = itemView.findViewById(R.id.channel_item_name);
        labelView = itemView.findViewById(R.id.channel_item_label);
        // The listener and getData() are both checked at tap time, so a null listener or a row
        // with no data yet makes a tap do nothing.
        itemView.setOnClickListener(v -> {
            if (listener != null && getData() != null) {
                listener.onChannelItemClick(getData());
            }
        });
    }

    @Override
    public void setData(MyChannelItem data) {
        super.setData(data);
        ImageLoader.loadImage(avatarView, data.avatar, 0, AvatarUtils.getDefaultAvatar(data.gender));
        nameView.setText(data.name);
        labelView.setText(data.getGameLabel());
        // The label shows only when the game label is non-empty; MyChannelItem turns a null label
        // into "", so a channel without a game label hides the view.
        labelView.setVisibility(StringUtils.isEmpty(data.getGameLabel()) ? View.GONE : View.VISIBLE);
    }

    /** The binder of these rows: a tap goes to listener, and onBind hears each item bound. */
    public static BaseItemBinder<MyChannelItem, ChannelItem2VH> getBinder(final IChannelListener listener,
            final Function1<MyChannelItem, Unit> onBind) {
        return new BaseItemBinder<MyChannelItem, ChannelItem2VH>() {
            @NonNull
            @Override
            protected ChannelItem2VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new ChannelItem2VH(createItemView(inflater, parent, R.layout.channel_item2), listener);
            }

            @Override
            protected void onBindViewHolder(@NonNull ChannelItem2VH holder, @NonNull MyChannelItem item) {
                // onBind hears of the item only after the base binding, and a null onBind is
                // skipped.
                super.onBindViewHolder(holder, item);
                if (onBind != null) {
                    onBind.invoke(item);
                }
            }
        };
    }
}
