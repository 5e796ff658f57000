/*
 * Builds the search-friends screen in code and ties it to SearchFriendViewModel. Typing, the
 * search key and button, pull-to-refresh and end-of-list scrolling go to the view model, and the
 * back view goes to the tap listener. The view model is handed the list and the status layout.
 * Results come back through the search results LiveData, and the observer copies them into
 * results, which the inner adapter reads. The observer is added in onAttach and removed in
 * onDetached, so results update only while the window is attached.
 */
package com.yy.im.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.appbase.ui.widget.EndlessListScrollListener;
import com.yy.appbase.ui.widget.status.CommonStatusLayout;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.im.R;
import com.yy.im.binding.SearchFriendItemBinding;
import com.yy.im.listener.ViewTapListener;
import com.yy.im.model.SearchFriend;
import com.yy.im.viewmodel.SearchFriendViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The search-friends window: a back button, the keyword box and its search button over the
 * results (pulled to refresh, loading more at their end), one SearchFriendItemBinding row each,
 * or the view model's hint when there are none. Its state is the SearchFriendViewModel's.
 */
public class SearchFriendWindow extends DefaultWindow {
    private final SearchFriendViewModel viewModel;
    /**
     * The adapter's own list, refilled on each change with the observed list's elements.
     */
    private final List<SearchFriend> results = new ArrayList<>();
    private final TextView hint;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's binding, kept as its tag under the search_friend_title id; a
            // new or untagged row is inflated and tagged instead.
            SearchFriendItemBinding binding = convertView == null ? null
                    : (SearchFriendItemBinding) convertView.getTag(R.id.search_friend_title);
            if (binding == null) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_friend, parent, false);
                binding = new SearchFriendItemBinding(null, row);
                row.setTag(R.id.search_friend_title, binding);
            }
            binding.setFriend(results.get(position));
            // Applies the friend now, so the returned row already shows it when the list lays it
            // out.
            binding.executePendingBindings();
            return binding.getRoot();
        }
    };
    private final Observer<List<SearchFriend>> resultObserver = new Observer<List<SearchFriend>>() {
        @Override
        public void onChanged(List<SearchFriend> list) {
            // A null list empties the results, so the list shows no rows.
            results.clear();
            if (list != null) {
                results.addAll(list);
            }
            adapter.notifyDataSetChanged();
            // The hint shows the view model's selfNick text and is visible only while emptyResult
            // is true.
            hint.setText(viewModel.selfNick.get());
            hint.setVisibility(viewModel.emptyResult.get() ? VISIBLE : GONE);
        }
    };

    public SearchFriendWindow(Context context, SearchFriendViewModel viewModel, UICallBacks callBacks,
                              final ViewTapListener tapListener) {
        super(context, callBacks, "SearchFriend");
        this.viewModel = viewModel;
        // 12dp in whole pixels: at density 3 this is 36px, and the search view's vertical padding
        // is half of that, 18px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView back = new TextView(context);
        back.setText(R.string.search_back);
        back.setPadding(pad, pad, pad, pad);
        // The back view only reports its tap to tapListener.
        back.setOnClickListener(tapListener::onViewTap);
        bar.addView(back);
        final EditText keyword = new EditText(context);
        keyword.setHint(R.string.search_friend_hint);
        keyword.setSingleLine(true);
        keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keyword.setOnEditorActionListener(viewModel::onEditorAction);
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwards each text change to the view model with the same arguments.
                SearchFriendWindow.this.viewModel.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Width 0 with weight 1 gives the keyword box all the width left between the back and
        // search views.
        bar.addView(keyword, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView search = new TextView(context);
        search.setText(R.string.search_action);
        search.setTextColor(Color.WHITE);
        search.setBackgroundResource(R.drawable.selector_add_suggest_friend);
        search.setPadding(pad, pad / 2, pad, pad / 2);
        search.setOnClickListener(viewModel::onSearchClick);
        bar.addView(search);
        root.addView(bar);

        FrameLayout body = new FrameLayout(context);
        PullToRefreshListView list = new PullToRefreshListView(context);
        list.getRefreshableView().setAdapter(adapter);
        list.getRefreshableView().setOnScrollListener(new EndlessListScrollListener(viewModel.getEndlessListener()));
        list.setOnRefreshListener(viewModel.getRefreshListener());
        body.addView(list);
        hint = new TextView(context);
        hint.setPadding(pad, pad, pad, pad);
        hint.setTextColor(Color.GRAY);
        // Children of the FrameLayout draw in the order they are added, so the hint sits over the
        // list and the status layout over both.
        body.addView(hint);
        CommonStatusLayout status = new CommonStatusLayout(context);
        body.addView(status);
        // Height 0 with weight 1 gives the body all the height below the bar.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The list and status layout go to the view model; the window itself does not touch them
        // again.
        viewModel.setRefreshListView(list);
        viewModel.setStatusLayout(status);
        getBaseLayer().addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // observeForever is not tied to a lifecycle, so the matching removeObserver in onDetached
        // is what stops updates reaching a detached window.
        viewModel.getSearchResults().observeForever(resultObserver);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        viewModel.getSearchResults().removeObserver(resultObserver);
    }
}
