package com.yy.im.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.yy.base.memoryrecycle.views.YYRelativeLayout;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.im.ImCodeTable;
import com.yy.im.R;
import com.yy.im.model.ChatSession;
import com.yy.im.ui.widget.MutipleAvatarView;
import com.yy.im.viewmodel.ChatBindingAdapters;

import java.util.List;

public class SessionItemBinding extends ChatSessionItemBinding2  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.div1, 7);
    }
    // views
    @NonNull
    private final YYRelativeLayout rootLayout;
    @NonNull
    private final YYTextView unreadBadge;
    // listeners
    private InverseBindingListener avatarCountListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of session.DefaultAvatarRes
            //         is session.setDefaultAvatarRes((int) callbackArg_0)
            int callbackArg_0 = MutipleAvatarView.getDefaultAvatarRes(SessionItemBinding.this.avatarView);
            // localize variables for thread safety
            // session.DefaultAvatarRes != originalValue
            boolean sessionDefaultAvatarResSet = false;
            // session
            ChatSession session = mSession;
            // session != null ? session.DefaultAvatarRes : 0
            int sessionJavaLangObjectNullSessionDefaultAvatarRes = 0;
            // session != null
            boolean sessionJavaLangObjectNull = false;



            sessionJavaLangObjectNull = (session) != (null);
            if (sessionJavaLangObjectNull) {
                session.setDefaultAvatarRes(callbackArg_0);
            }
        }
    };
    private InverseBindingListener avatarUrlsListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of session.AvatarUrls
            //         is session.setAvatarUrls((java.util.List<java.lang.String>) callbackArg_0)
            List<java.lang.String> callbackArg_0 = MutipleAvatarView.getAvatarUrls(SessionItemBinding.this.avatarView);
            // localize variables for thread safety
            // session.AvatarUrls != originalValue
            boolean sessionAvatarUrlsSet = false;
            // session.AvatarUrls
            java.util.List<java.lang.String> sessionAvatarUrls = null;
            // session
            ChatSession session = mSession;
            // session != null
            boolean sessionJavaLangObjectNull = false;



            sessionJavaLangObjectNull = (session) != (null);
            if (sessionJavaLangObjectNull) {
                session.setAvatarUrls(callbackArg_0);
            }
        }
    };

    public SessionItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludedLayouts, sViewsWithIds));
    }
    private SessionItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.yy.base.memoryrecycle.views.YYView) bindings[7]
            , (com.yy.im.ui.widget.MutipleAvatarView) bindings[1]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[6]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[5]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[3]
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[2]
            );
        this.avatarView.setTag(null);
        this.rootLayout = (com.yy.base.memoryrecycle.views.YYRelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.unreadBadge = (com.yy.base.memoryrecycle.views.YYTextView) bindings[4];
        this.unreadBadge.setTag(null);
        this.nameView.setTag(null);
        this.contentView.setTag(null);
        this.timeView.setTag(null);
        this.statusImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (ImCodeTable.session == variableId) {
            setSession((ChatSession) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSession(@Nullable ChatSession Session) {
        updateRegistration(0, Session);
        this.mSession = Session;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(ImCodeTable.session);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return updateDirtyFlags((ChatSession) object, fieldId);
        }
        return false;
    }
    private boolean updateDirtyFlags(ChatSession session, int fieldId) {
        if (fieldId == ImCodeTable._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == ImCodeTable.defaultAvatarRes) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == ImCodeTable.avatarUrls) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == ImCodeTable.status) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == ImCodeTable.extraCount) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == ImCodeTable.unreadCount) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == ImCodeTable.title) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == ImCodeTable.summary) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // session.title
        java.lang.String sessionTitle = null;
        // visibility of unreadBadge
        int unreadBadgeVisibility = 0;
        // session.unreadCount > 99 ? "99+" : String.valueOf(session.unreadCount)
        java.lang.String unreadCountText = null;
        // session.sessionType == 4
        boolean sessionTypeEq4 = false;
        // session.sessionType
        int sessionType = 0;
        // session.unreadCount
        int sessionUnreadCount = 0;
        // visibility of timeView
        int timeViewVisibility = 0;
        // session.summary
        java.lang.CharSequence sessionSummary = null;
        // session
        ChatSession session = mSession;
        // session.defaultAvatarRes
        int sessionDefaultAvatarRes = 0;
        // session.unreadCount > 0
        boolean sessionUnreadCountGt0 = false;
        // visibility of statusImage
        int statusImageVisibility = 0;
        // String.valueOf(session.unreadCount)
        java.lang.String sessionUnreadCountString = null;
        // session.status
        int sessionStatus = 0;
        // session.extraCount
        int sessionExtraCount = 0;
        // session.unreadCount > 99
        boolean sessionUnreadCountGt99 = false;
        // session.avatarUrls
        java.util.List<java.lang.String> sessionAvatarUrls = null;
        // session.sessionType != 4
        boolean sessionTypeNotEq4 = false;

        // Get values for items marked for update
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x141L) != 0) {
                    if (session != null) {
                        // read session.title
                        sessionTitle = session.getTitle();
                    }
                }
            if ((dirtyFlags & 0x121L) != 0) {
                    if (session != null) {
                        // read session.unreadCount
                        sessionUnreadCount = session.getUnreadCount();
                    }
                    // read session.unreadCount > 0
                    sessionUnreadCountGt0 = (sessionUnreadCount) > (0);
                    // read session.unreadCount > 99
                    sessionUnreadCountGt99 = (sessionUnreadCount) > (99);
                if ((dirtyFlags & 0x121L) != 0) {
                        if (sessionUnreadCountGt0) {
                                dirtyFlags |= 0x10000L | 0x40000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L | 0x20000L;
                        }
                    }
                if ((dirtyFlags & 0x121L) != 0) {
                        if (sessionUnreadCountGt99) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                }
            if ((dirtyFlags & 0x181L) != 0) {
                    if (session != null) {
                        // read session.summary
                        sessionSummary = session.getSummary();
                    }
                }
            if ((dirtyFlags & 0x103L) != 0) {
                    if (session != null) {
                        // read session.defaultAvatarRes
                        sessionDefaultAvatarRes = session.getDefaultAvatarRes();
                    }
                }
            if ((dirtyFlags & 0x109L) != 0) {
                    if (session != null) {
                        // read session.status
                        sessionStatus = session.getStatus();
                    }
                }
            if ((dirtyFlags & 0x111L) != 0) {
                    if (session != null) {
                        // read session.extraCount
                        sessionExtraCount = session.getExtraCount();
                    }
                    // read session.extraCount == 1
                    boolean sessionExtraCountEq1 = (sessionExtraCount) == (1);
                if ((dirtyFlags & 0x111L) != 0) {
                        if (sessionExtraCountEq1) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                    }
                    // read session.extraCount == 1 ? View.VISIBLE : View.GONE
                    statusImageVisibility = sessionExtraCountEq1 ? View.VISIBLE : View.GONE;
                }
            if ((dirtyFlags & 0x105L) != 0) {
                    if (session != null) {
                        // read session.avatarUrls
                        sessionAvatarUrls = session.getAvatarUrls();
                    }
                }
        }
        if ((dirtyFlags & 0x50000L) != 0) {
                if (session != null) {
                    // read session.sessionType
                    sessionType = session.getSessionType();
                }
            if ((dirtyFlags & 0x10000L) != 0) {
                    // read session.sessionType == 4
                    sessionTypeEq4 = (sessionType) == (4);
                }
            if ((dirtyFlags & 0x40000L) != 0) {
                    // read session.sessionType != 4
                    sessionTypeNotEq4 = (sessionType) != (4);
                }
        }
        if ((dirtyFlags & 0x800L) != 0) {
                // read String.valueOf(session.unreadCount)
                sessionUnreadCountString = String.valueOf(sessionUnreadCount);
        }
        if ((dirtyFlags & 0x121L) != 0) {
                // read session.unreadCount > 99 ? "99+" : String.valueOf(session.unreadCount)
                unreadCountText = sessionUnreadCountGt99 ? "99+" : sessionUnreadCountString;
                // read session.unreadCount > 0 ? session.sessionType == 4 : false
                boolean showUnreadBadge = sessionUnreadCountGt0 ? sessionTypeEq4 : false;
                // read session.unreadCount > 0 ? session.sessionType != 4 : false
                boolean showUnreadCount = sessionUnreadCountGt0 ? sessionTypeNotEq4 : false;
            if ((dirtyFlags & 0x121L) != 0) {
                    if (showUnreadBadge) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            if ((dirtyFlags & 0x121L) != 0) {
                    if (showUnreadCount) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                unreadBadgeVisibility = showUnreadBadge ? View.VISIBLE : View.INVISIBLE;
                timeViewVisibility = showUnreadCount ? View.VISIBLE : View.INVISIBLE;
        }
        // batch finished
        if ((dirtyFlags & 0x101L) != 0) {
            ChatBindingAdapters.bindSession(this.avatarView, session);
        }
        if ((dirtyFlags & 0x103L) != 0) {
            ChatBindingAdapters.setDefaultAvatarRes(this.avatarView, sessionDefaultAvatarRes);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            MutipleAvatarView.setDefaultAvatarResAttrChanged(this.avatarView, avatarCountListener);
            MutipleAvatarView.setAvatarUrlsAttrChanged(this.avatarView, avatarUrlsListener);
        }
        if ((dirtyFlags & 0x105L) != 0) {
            ChatBindingAdapters.setAvatarUrls(this.avatarView, sessionAvatarUrls);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            ChatBindingAdapters.setStatus(this.avatarView, sessionStatus);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            this.unreadBadge.setVisibility(unreadBadgeVisibility);
            TextViewBindingAdapter.setText(this.timeView, unreadCountText);
            this.timeView.setVisibility(timeViewVisibility);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            TextViewBindingAdapter.setText(this.nameView, sessionSummary);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            TextViewBindingAdapter.setText(this.contentView, sessionTitle);
        }
        if ((dirtyFlags & 0x111L) != 0) {
            this.statusImage.setVisibility(statusImageVisibility);
        }
    }
        private long mDirtyFlags = 0xffffffffffffffffL;
}
