/*
 * Builds its whole view tree in code: a full-size list, an empty-state text and a new-friend tip,
 * all stacked in one FrameLayout. The controller pushes rows in with setItems and then asks for
 * repaints with refresh or notifyItemChanged. The adapter reads the window's own items list and
 * maps each row's getItemType to a view and to the Listener callback its taps reach. Four row
 * kinds get a plain TextView; chips, friend and ad rows get their own layouts. The scroll listener
 * reports the first visible position so the controller can follow how far the list has been
 * scrolled.
 */
package com.yy.im.findfriend.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.im.R;
import com.yy.im.findfriend.bean.ChannelListItem;
import com.yy.im.findfriend.bean.FindFriendEvents;
import com.yy.im.findfriend.bean.FindFriendItem;
import com.yy.im.findfriend.bean.FindFriendModel;
import com.yy.im.findfriend.bean.FriendListItem;
import com.yy.im.findfriend.bean.Guide;
import com.yy.im.findfriend.bean.GuideBannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The play-with-friends window: one list of the rows its controller builds (title with search,
 * invite, play together, guide banner, the chips of the sources not yet given, the friends, an
 * ad); taps go to the controller's FindFriendEvents.Listener.
 */
public class PlayWithFriendsWindow extends DefaultWindow {
    private final FindFriendEvents.Listener listener;
    /**
     * The adapter reads this list directly, and getItems hands out the same list, so changing it
     * from outside only shows after refresh or notifyItemChanged.
     */
    private final List<FindFriendItem> items = new ArrayList<>();
    private final RecyclerView listView;
    private final TextView emptyView;
    private final TextView newFriendTip;
    private final Adapter adapter = new Adapter();

    public PlayWithFriendsWindow(Context context, UICallBacks callBacks, FindFriendEvents.Listener listener) {
        super(context, callBacks, "PlayWithFriends");
        this.listener = listener;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on the LinearLayoutManager set above; the position is negative
                // when no row is visible, such as on an empty list.
                int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (first >= 0) {
                    PlayWithFriendsWindow.this.listener.onFirstVisibleChanged(first);
                }
            }
        });
        root.addView(listView);
        emptyView = text(context, R.string.no_friends_yet, Color.GRAY);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        // Laid over the list at the bottom of the frame, so it shows alongside any rows that are
        // present.
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        newFriendTip = text(context, R.string.new_friend_tip, Color.WHITE);
        newFriendTip.setBackgroundResource(R.drawable.shape_red_point);
        newFriendTip.setVisibility(GONE);
        newFriendTip.setOnClickListener(v -> {
            // The tap only scrolls when the listener is a FindFriendController; with any other
            // listener the tip does nothing.
            if (listener instanceof com.yy.im.findfriend.FindFriendController) {
                ((com.yy.im.findfriend.FindFriendController) listener).scrollToFirstNewFriend();
            }
        });
        root.addView(newFriendTip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        getBaseLayer().addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView text(Context context, int res, int color) {
        TextView view = new TextView(context);
        view.setText(res);
        view.setTextColor(color);
        // 12 dp turned into pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The first load: shown as a pull to refresh. */
    public void startFirstLoad() {
        // Changes no view itself; the controller answers by loading the data and calling setItems.
        listener.onRefreshRequest();
    }

    /**
     * The rows are copied into the window's own list, so later changes to the caller's list don't
     * show; null leaves the list empty.
     */
    public void setItems(List<FindFriendItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public List<FindFriendItem> getItems() {
        return items;
    }

    public void setHasData(boolean hasData) {
        // Only the empty text is toggled; the rows already in the list stay where they are.
        emptyView.setVisibility(hasData ? GONE : VISIBLE);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    public void scrollToPosition(int position) {
        listView.scrollToPosition(position);
    }

    public void showNewFriendTip(boolean show) {
        newFriendTip.setVisibility(show ? VISIBLE : GONE);
    }

    public void release() {
        items.clear();
        // The list is emptied and the adapter detached, so nothing is bound afterwards and the
        // window shows no rows.
        listView.setAdapter(null);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // The row's item type is used as the view type, so onCreateViewHolder always receives
            // one of the FindFriendItem constants.
            return items.get(position).getItemType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view;
            if (viewType == FindFriendItem.TYPE_CHANNEL_LIST) {
                RecyclerView chips = new RecyclerView(context);
                chips.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                ChannelAdapter channelAdapter = new ChannelAdapter();
                // A chip tap passes only the item on; its position is dropped.
                channelAdapter.setItemClickListener((position, item) -> listener.onChannelItemClick(item));
                chips.setAdapter(channelAdapter);
                view = chips;
            } else if (viewType == FindFriendItem.TYPE_FRIEND) {
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                TextView head = text(context, R.string.friend_head, Color.WHITE);
                head.setBackgroundResource(R.drawable.selector_play);
                row.addView(head);
                // The middle text takes the space left over; onBindViewHolder finds the children
                // by index: 0 head, 1 name, 2 online mark.
                row.addView(text(context, R.string.no_result, Color.BLACK), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(text(context, R.string.friend_online, Color.GREEN));
                view = row;
            } else if (viewType == FindFriendItem.TYPE_AD) {
                FrameLayout container = new FrameLayout(context);
                container.setVisibility(GONE);
                // Called once for each ad holder created, not on each bind; the container stays
                // hidden here, and the controller shows and fills it.
                listener.onLoadAd(container, container);
                view = container;
            } else {
                // Title, invite, play-together and guide-banner rows all share a plain TextView,
                // which is why the binds below cast to TextView.
                view = text(context, R.string.play_with_friends_title, Color.BLACK);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FindFriendItem item = items.get(position);
            View view = holder.itemView;
            // TYPE_AD has no case and gets no binding after its view is created.
            switch (item.getItemType()) {
                case FindFriendItem.TYPE_TITLE:
                    ((TextView) view).setText(R.string.play_with_friends_title);
                    view.setOnClickListener(v -> listener.onSearchClick());
                    break;
                case FindFriendItem.TYPE_INVITE:
                    ((TextView) view).setText(R.string.invite_friends);
                    view.setOnClickListener(v -> listener.onShareClick(1));
                    break;
                case FindFriendItem.TYPE_PLAY_TOGETHER:
                    ((TextView) view).setText(R.string.play_together);
                    view.setOnClickListener(v -> listener.onCreateGroupClick());
                    break;
                case FindFriendItem.TYPE_GUIDE_BANNER: {
                    GuideBannerItem banner = (GuideBannerItem) item;
                    boolean show = banner.data.isShow();
                    ((TextView) view).setText(show ? banner.data.getContent() : "");
                    view.setVisibility(show ? VISIBLE : GONE);
                    // Whatever the banner says, the tap always reports a type 0 (share) guide at
                    // position 0.
                    view.setOnClickListener(v -> listener.onGuideBannerClick(new Guide(0), 0));
                    break;
                }
                case FindFriendItem.TYPE_CHANNEL_LIST:
                    ((ChannelAdapter) ((RecyclerView) view).getAdapter()).setChannels(((ChannelListItem) item).data.getChannels());
                    break;
                case FindFriendItem.TYPE_FRIEND: {
                    final FindFriendModel model = ((FriendListItem) item).getModel();
                    // The position is captured when the row is bound, and the click lambdas below
                    // report that value.
                    final int pos = position;
                    LinearLayout row = (LinearLayout) view;
                    String nick = model.friend.getNick();
                    // New friends get the friend_new text added after their nick, with one space
                    // between them.
                    if (model.friend.isNewFirend()) {
                        nick = nick + " " + view.getContext().getString(R.string.friend_new);
                    }
                    ((TextView) row.getChildAt(1)).setText(nick);
                    row.getChildAt(2).setVisibility(model.friend.isOnline() ? VISIBLE : GONE);
                    row.getChildAt(0).setOnClickListener(v -> listener.onFriendHeadClick(model, pos));
                    // Online friends go to onOnlineFriendClick and the others to
                    // onFriendItemClick; the head has its own callback, onFriendHeadClick.
                    row.setOnClickListener(v -> {
                        if (model.friend.isOnline()) {
                            listener.onOnlineFriendClick(model, pos);
                        } else {
                            listener.onFriendItemClick(model, pos);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }
}
