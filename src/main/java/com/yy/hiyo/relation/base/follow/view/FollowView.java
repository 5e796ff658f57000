/*
 * The button keeps a bound uid, which is 0 when unbound, and the relation it last showed;
 * bindFollowStatus sets both, and each later refresh reads the relation service's local copy. It
 * listens for N_RELATION_INFO_CHANGED only while attached to a window. A tap may send a follow
 * request, and its answer comes back asynchronously and refreshes the button only if the same uid
 * is still bound. Calling removeBinding stops refreshes and listener calls, but leaves the button
 * looking as it last did.
 */
package com.yy.hiyo.relation.base.follow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.yy.appbase.R;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.relation.base.IBooleanCallback;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.data.RelationInfo;

/**
 * The follow button of a user: an icon and "Follow" until the signed-in user follows them, then
 * "Following". A tap goes to the click interceptor first; unless it takes the tap, the user is
 * followed (with the bound path) through the relation service. The status listener hears each
 * relation shown, and while shown the button follows each change of the relation it is bound to.
 */
public class FollowView extends LinearLayout implements INotify {
    private static final String TAG = "FollowView";
    protected final YYImageView followImg;
    protected final YYTextView followTv;
    /**
     * 0 or below means nothing is bound: clicks, notifications and status-listener calls all skip
     * such a uid.
     */
    private long uid;
    private int path;
    /**
     * The relation shown last, handed to the status listener as the old value; it is null right
     * after a bind or unbind.
     */
    private Relation shown;
    private IFollowClickInterceptor clickInterceptor;
    private IFollowPathListener pathListener;
    private IFollowStatusListener statusListener;

    public FollowView(Context context) {
        this(context, null);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        followImg = new YYImageView(context);
        followImg.setImageResource(com.yy.im.R.drawable.icon_follow_add);
        addView(followImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        followTv = new YYTextView(context);
        followTv.setGravity(Gravity.CENTER);
        addView(followTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> onFollowClick());
    }

    /** Shows the relation with uid; a follow made here is sent with path (an EPath value). */
    public void bindFollowStatus(long uid, int path) {
        this.uid = uid;
        this.path = path;
        // Clearing shown first makes the status listener get null as oldStatus for a fresh
        // binding, so the old user's relation never looks like this user's previous one.
        shown = null;
        updateStatus();
        // The path listener hears the path on every bind, even when it is the same as before.
        if (pathListener != null) {
            pathListener.updateFollowEPath(path);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached keeps a detached view from being refreshed and from
        // being held by the global notification center.
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_RELATION_INFO_CHANGED, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.getGlobalInstance().unregister(NotificationDef.N_RELATION_INFO_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public void notify(Notification notification) {
        // Only changes for the bound uid refresh the button; an unbound view (uid 0) ignores all
        // of them.
        if (notification.extObj instanceof RelationInfo && ((RelationInfo) notification.extObj).getUid() == uid && uid > 0) {
            updateStatus();
        }
    }

    /** Unbinds the user: the status listener hears nothing more. */
    public void removeBinding() {
        // Only the state is reset, not the button's look, so it keeps showing the last relation
        // until the next bind.
        uid = 0;
        shown = null;
    }

    public void setBoldStyle() {
        followTv.setTypeface(followTv.getTypeface(), Typeface.BOLD);
    }

    public void setClickInterceptor(IFollowClickInterceptor interceptor) {
        clickInterceptor = interceptor;
    }

    public void setFollowEPathListener(IFollowPathListener listener) {
        pathListener = listener;
    }

    public void setFollowStatusListener(IFollowStatusListener listener) {
        statusListener = listener;
    }

    /** Sets the button for the relation: "Following" once followed, the icon and "Follow" before. */
    protected void updateFollowBtn(Relation followStatus) {
        boolean following = followStatus == Relation.FRIEND;
        // Both the text and the background switch together with the state, and the icon is hidden
        // once the user is followed.
        followTv.setText(following ? R.string.follow_status_following : R.string.follow_status_follow);
        setBackgroundResource(following ? R.drawable.bg_follow_view_following : R.drawable.bg_follow_view_follow);
        followTv.setTextColor(following ? 0xFF999999 : 0xFFFFFFFF);
        followImg.setVisibility(following ? View.GONE : View.VISIBLE);
    }

    private IRelationService relations() {
        return ServiceManagerProxy.getService(IRelationService.class);
    }

    private void updateStatus() {
        IRelationService relations = relations();
        // With no service or no bound uid, the button falls back to NONE (the Follow look) without
        // asking anyone.
        RelationInfo info = relations == null || uid <= 0 ? new RelationInfo(uid, Relation.NONE)
                : relations.getRelationLocal(uid);
        // The old value must be read before shown is overwritten, or the listener would get the
        // new relation twice.
        Relation old = shown;
        shown = info.getRelation();
        updateFollowBtn(info.getRelation());
        if (statusListener != null && uid > 0) {
            statusListener.updateFollowStatus(info, old);
        }
    }

    private void onFollowClick() {
        IRelationService relations = relations();
        if (relations == null || uid <= 0) {
            return;
        }
        RelationInfo relation = relations.getRelationLocal(uid);
        // The interceptor sees the relation as it was before the click; returning true ends the
        // tap here.
        if (clickInterceptor != null && clickInterceptor.interceptor(relation)) {
            return;
        }
        // A tap on a user already followed does nothing; this button never unfollows.
        if (relation.isFollow()) {
            return;
        }
        // Capturing the uid lets a late answer for a user who has since been unbound or replaced
        // leave the button alone.
        final long target = uid;
        relations.requestFollow(relation, path, new IBooleanCallback() {
            @Override
            public void onResult(boolean ok) {
                MLog.info(TAG, "follow %d: %b", target, ok);
                if (target == uid) {
                    // The callback thread is not known, so the refresh is posted to the view's
                    // thread; it runs on failure too, so the button re-reads the local relation
                    // either way.
                    post(() -> updateStatus());
                }
            }
        });
    }
}
