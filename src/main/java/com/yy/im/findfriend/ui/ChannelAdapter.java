/*
 * Shows channel items in a RecyclerView with a spacer row between and around them, and reports
 * taps on a channel through OnItemClickListener2. setChannels rebuilds the backing list and
 * refreshes it, and getItemViewType picks the spacer or channel layout for each row. bind stores
 * each row's position as the tag of its background view, and onClick reads that tag back to look
 * up the item. Each channel holder sizes its background from the list contents at the moment the
 * holder is created.
 */
package com.yy.im.findfriend.ui;

import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.base.memoryrecycle.views.YYLinearLayout;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ScreenUtils;
import com.yy.im.R;
import com.yy.im.findfriend.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 相遇频道adapter
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    View.OnClickListener {
    private List<ChannelItem> channelItems = new ArrayList<ChannelItem>();

    public void setChannels(List<ChannelItem> channels) {
        this.channelItems.clear();
        if (channels != null) {
            for (ChannelItem item : channels) {
                // A spacer goes before each channel and one more after the loop, so [A, B] becomes
                // [5, A, 5, B, 5], which is five rows. A null argument leaves the list empty.
                channelItems.add(new ChannelItem(5));
                channelItems.add(item);
            }
            channelItems.add(new ChannelItem(5));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        if (type == 1) {
            return new IntervalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interval, parent, false));
        }
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finded_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || position >= channelItems.size()) {
            return;
        }
        // Spacer rows need no binding. Returning here also means the cast below only meets holders
        // that onCreateViewHolder made for type 0.
        if (getItemViewType(position) != 0) {
            return;
        }

        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        viewHolder.bind(position, channelItems.get(position));
        viewHolder.setClickListener(this);
        // Each bind sets a new touch listener. It dims the background to 0.6 alpha while pressed
        // and restores it on up or cancel.
        viewHolder.bgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1);
                    default:
                        break;

                }
                // Returning false leaves the event unconsumed, so the click listener set by
                // setClickListener still fires.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        if (channelItems == null || channelItems.isEmpty()) {
            return 0;
        }
        return channelItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 类型为5的占位项使用间隔布局
        if (channelItems.get(position).getType() == 5) {
            return 1;
        }
        return 0;
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position, ChannelItem item);
    }

    private OnItemClickListener2 itemClickListener;

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored by bind. A view that was never bound has no tag, and the
        // null check returns early.
        Integer position = (Integer) v.getTag();
        if (position == null || position < 0 || position >= channelItems.size()) {
            return;
        }
        ChannelItem item = channelItems.get(position);
        if (itemClickListener == null) {
            return;
        }
        itemClickListener.onItemClick(position, item);
    }

    public static class IntervalViewHolder extends RecyclerView.ViewHolder {

        public IntervalViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static so the constructor can read the adapter's channelItems to size the background.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        private YYTextView titleView;
        private YYLinearLayout bgLayout;

        //每个item使用同样的width
        private int maxWidth = 0;
        private int textWidth = 0;
        private int fixedWidth = 0;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_channel);
            bgLayout = itemView.findViewById(R.id.bg_channel);
            Rect textBounds = new Rect();
            TextPaint paint = titleView.getPaint();
            // The minimum width is fixed here, once per holder, from whatever channelItems holds
            // at creation. Holders created before a later setChannels call keep their old width.
            if (channelItems != null) {
                for (ChannelItem item : channelItems) {
                    // A list of exactly 3 entries is one channel between two spacers. In that case
                    // the width is the screen width in pixels minus dip2Px(76), and the text is
                    // not measured.
                    if (item.getName() != null && channelItems.size() == 3) {
                        if (fixedWidth == 0) {
                            fixedWidth= ScreenUtils.getInstance().getWidthPixels() - ResolutionUtils.dip2Px(76);
                        }
                        maxWidth = fixedWidth;
                    } else if (item.getName() != null) {
                        paint.getTextBounds(item.getName(), 0, item.getName().length(), textBounds);
                        textWidth = textBounds.width();
                        if (textWidth > maxWidth) {
                            maxWidth = textWidth;
                        }
                    }
                }
                // If no item had a name, maxWidth stays 0 and the layout keeps its own minimum
                // width. Otherwise dip2Px(48) is added to the widest width.
                if (maxWidth != 0) {
                    bgLayout.setMinimumWidth(maxWidth + ResolutionUtils.dip2Px(48));
                }
            }
        }

        public void setClickListener(View.OnClickListener clickListener) {
            bgLayout.setOnClickListener(clickListener);
        }

        public void bind(int pos, ChannelItem item) {
            if (item == null) {
                return;
            }
            titleView.setText(item.getName());
            bgLayout.setBackgroundResource(item.getBgResId());
            bgLayout.setTag(pos);
        }
    }
}
