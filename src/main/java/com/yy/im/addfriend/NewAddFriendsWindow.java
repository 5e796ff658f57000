/*
 * Builds the page in code as a white vertical column: a title, then three tappable rows. Each row
 * passes its fixed type (1, 2 or 3, in row order) to the presenter's onAddFriendClick. Only the
 * first row carries the badge view. The badge stays gone until onRedPointChanged receives a bean
 * that reports it should show. The window talks back only through these clicks, and receives data
 * only through onRedPointChanged.
 */
package com.yy.im.addfriend;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.hiyo.im.base.FriendRedPointBean;
import com.yy.im.R;

/**
 * The add-friends page: a title and the entries of the friend sources (contacts, with its red
 * point, Facebook and Zalo); a tap goes to the presenter.
 */
public class NewAddFriendsWindow extends DefaultWindow implements AddFriendContract.ContractListener {
    private final TextView redPoint;

    public NewAddFriendsWindow(Context context, UICallBacks callBacks, final AddFriendContract.ContractView presenter) {
        super(context, callBacks, "NewAddFriends");
        // 16 dp converted to pixels. For example, a density of 2.0 gives 32 px for the outer
        // padding and 16 px for the badge's side padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText(R.string.title_add_friends);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        redPoint = new TextView(context);
        redPoint.setTextColor(Color.WHITE);
        redPoint.setBackgroundResource(R.drawable.shape_red_point);
        redPoint.setPadding(pad / 2, 0, pad / 2, 0);
        // GONE takes no room in the row, so the contacts row looks like the others until a point
        // is reported.
        redPoint.setVisibility(View.GONE);
        root.addView(entry(context, R.string.add_friends_contacts, 1, presenter, redPoint, pad));
        root.addView(entry(context, R.string.add_friends_facebook, 2, presenter, null, pad));
        root.addView(entry(context, R.string.add_friends_zalo, 3, presenter, null, pad));
        getBaseLayer().addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one row. The name has width 0 and weight 1, so it takes all spare width and pushes
     * the optional badge to the right end. The whole row is the click target, and type is captured
     * by the lambda.
     */
    private static View entry(Context context, int text, final int type, final AddFriendContract.ContractView presenter,
                              View badge, int pad) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(context);
        name.setText(text);
        name.setTextColor(Color.BLACK);
        name.setTextSize(16);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (badge != null) {
            row.addView(badge);
        }
        row.setOnClickListener(v -> presenter.onAddFriendClick(type));
        return row;
    }

    @Override
    public void onRedPointChanged(FriendRedPointBean redPointBean) {
        // A null bean counts as hidden, so count is only read once show is true. For example, a
        // count of 3 shows "3", while a hidden point clears the text.
        boolean show = redPointBean != null && redPointBean.isShow();
        redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
        redPoint.setText(show ? String.valueOf(redPointBean.count) : "");
    }
}
