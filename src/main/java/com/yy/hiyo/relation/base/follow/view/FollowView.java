package com.yy.hiyo.relation.base.follow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import com.yy.appbase.R;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.hiyo.relation.base.IBooleanCallback;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.RelationInfo;

/**
 * The follow button of a user's row: "Follow" until the signed-in user follows them, then
 * "Following". A tap goes to the click interceptor first; if it lets the tap through, the user is
 * followed (with the bound path) through the relation service.
 */
public class FollowView extends YYTextView {
    private static final String TAG = "FollowView";
    private long uid;
    private int path;
    private IFollowClickInterceptor clickInterceptor;
    private IFollowPathListener pathListener;

    public FollowView(Context context) {
        super(context);
        init();
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> onFollowClick());
    }

    /** Shows the relation with uid; a follow made here is sent with path (an EPath value). */
    public void bindFollowStatus(long uid, int path) {
        this.uid = uid;
        this.path = path;
        updateStatus();
        if (pathListener != null) {
            pathListener.updateFollowEPath(path);
        }
    }

    public void setBoldStyle() {
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public void setClickInterceptor(IFollowClickInterceptor interceptor) {
        clickInterceptor = interceptor;
    }

    public void setFollowEPathListener(IFollowPathListener listener) {
        pathListener = listener;
    }

    private IRelationService relations() {
        return ServiceManagerProxy.getService(IRelationService.class);
    }

    private void updateStatus() {
        IRelationService relations = relations();
        boolean following = relations != null && uid > 0 && relations.getRelationLocal(uid).isFollow();
        setText(following ? R.string.follow_status_following : R.string.follow_status_follow);
        setBackgroundResource(following ? R.drawable.bg_follow_view_following : R.drawable.bg_follow_view_follow);
        setTextColor(following ? 0xFF999999 : 0xFFFFFFFF);
    }

    private void onFollowClick() {
        IRelationService relations = relations();
        if (relations == null || uid <= 0) {
            return;
        }
        RelationInfo relation = relations.getRelationLocal(uid);
        if (clickInterceptor != null && !clickInterceptor.onClick(relation)) {
            return;
        }
        if (relation.isFollow()) {
            return;
        }
        final long target = uid;
        relations.requestFollow(relation, path, new IBooleanCallback() {
            @Override
            public void onResult(boolean ok) {
                MLog.info(TAG, "follow %d: %b", target, ok);
                if (target == uid) {
                    updateStatus();
                }
            }
        });
    }
}
