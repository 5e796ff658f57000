/*
 * Fills a search-result row from a SearchFriend: the title from name, a subtitle chosen from the
 * friend's source fields, a relation badge, avatar, background and the row's uid. setFriend and
 * the model's property callbacks set input bits 0x1 to 0x40, and invalidateAll sets 0x80.
 * executeBindings snapshots these bits and reads only the properties they cover. It records each
 * branch choice as a higher bit of its local copy, so that later steps fetch only what the chosen
 * branch needs.
 */
package com.yy.im.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.yy.im.R;
import com.yy.im.viewmodel.ChatBindingAdapters;

public class SearchFriendItemBinding extends FriendItemBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // div1 is the only view found by id, in slot 6, which goes first to the base constructor;
        // the other slots come from the layout's binding tags.
        sViewsWithIds.put(R.id.div1, 6);
    }
    // views
    @NonNull
    private final com.yy.base.memoryrecycle.views.YYRelativeLayout rootLayout;

    public SearchFriendItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SearchFriendItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1: the friend, registered as field 0 in setFriend.
        super(bindingComponent, root, 1
            , (com.yy.base.memoryrecycle.views.YYView) bindings[6]
            , (com.yy.hiyo.relation.base.follow.view.FollowView) bindings[5]
            , (com.yy.appbase.ui.widget.image.CircleImageView) bindings[1]
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[2]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[4]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[3]
            );
        this.backgroundView.setTag(null);
        this.portrait.setTag(null);
        this.relationShip.setTag(null);
        this.rootLayout = (com.yy.base.memoryrecycle.views.YYRelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subTitle.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is in every mask, so a full invalidation rebinds all views.
                mDirtyFlags = 0x80L;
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
        if (com.yy.im.ImCodeTable.CODE_13 == variableId) {
            setFriend((com.yy.im.model.SearchFriend) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFriend(@Nullable com.yy.im.model.SearchFriend Friend) {
        // Moves the property listener onto the new friend, so that only the current model's
        // changes reach onFieldChange.
        updateRegistration(0, Friend);
        this.mFriend = Friend;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.yy.im.ImCodeTable.CODE_13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFriendChanged((com.yy.im.model.SearchFriend) object, fieldId);
        }
        return false;
    }
    /**
     * CODE_0 maps to 0x1 and CODE_51 to 0x2 (uid); CODE_20 maps to 0x4 (fromTag, fromType, badge
     * and subtitle) and CODE_25 to 0x8 (name). CODE_19, CODE_12 and CODE_16 map to 0x10, 0x20 and
     * 0x40, which affect only the subtitle.
     */
    private boolean onFriendChanged(com.yy.im.model.SearchFriend Friend, int fieldId) {
        if (fieldId == com.yy.im.ImCodeTable.CODE_0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_51) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_20) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_25) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_19) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_12) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_16) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock; bits set in the meantime trigger another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String friendFrom = null;
        boolean friendFromTag2Int1 = false;
        boolean friendFromTag3Int1 = false;
        java.lang.String friendContactNickFriendDistance = null;
        java.lang.String friendContactNick = null;
        java.lang.String friendDistance = null;
        java.lang.String friendFromTag2FriendContactNickFriendDistance = null;
        int friendInt2 = 0;
        com.yy.im.model.SearchFriend Friend = mFriend;
        int friendFromTag2ViewGONEViewVISIBL1 = 0;
        long friendUidLong = 0L;
        int friendFromTag3ViewGONEViewVISIBLE = 0;
        int friendFromType = 0;
        boolean friendFromTypeInt1 = false;
        java.lang.String friendName = null;
        android.graphics.drawable.Drawable friendFromTag2RelationShipBgIconContactLittleDrawableGetDrawableRelationShipZIconNearbyLittle = null;
    
        if ((dirtyFlags & 0xffL) != 0) {
    
    
            // 0x85 covers a new friend, CODE_20 or a full rebind. fromTag picks the badge
            // background: 2 gives icon_contact_little, and any other value, including 0 for a null
            // friend, gives icon_nearby_little.
            if ((dirtyFlags & 0x85L) != 0) {
    
    
                    // read Friend.fromTag
                    friendInt2 = Friend != null ? Friend.getFromTag() : 0;
        
    
                    // read Friend.fromTag == 2
                    friendFromTag2Int1 = (friendInt2) == (2);
                if((dirtyFlags & 0x100L) != 0) {
                    if(friendFromTag2Int1) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if((dirtyFlags & 0x85L) != 0) {
                    if(friendFromTag2Int1) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
    
                    // read Friend.fromTag == 2 ? @drawable/icon_contact_little : @drawable/icon_nearby_little
                    friendFromTag2RelationShipBgIconContactLittleDrawableGetDrawableRelationShipZIconNearbyLittle = friendFromTag2Int1 ? androidx.appcompat.content.res.AppCompatResources.getDrawable(relationShip.getContext(), R.drawable.icon_contact_little) : androidx.appcompat.content.res.AppCompatResources.getDrawable(relationShip.getContext(), R.drawable.icon_nearby_little);
            }
            // 0x83 covers a new friend, CODE_51 or a full rebind; a null friend gives uid 0.
            if ((dirtyFlags & 0x83L) != 0) {
    
    
                    // read Friend.uid
                    friendUidLong = Friend != null ? Friend.getUid() : 0;
            }
            if ((dirtyFlags & 0xf5L) != 0) {
    
    
                    // read Friend.fromType
                    friendFromType = Friend != null ? Friend.getFromType() : 0;
        
    
                    // read Friend.fromType == 2
                    friendFromTypeInt1 = (friendFromType) == (2);
                // Branch markers: 0x200 means fromType is 2 and the subtitle is Friend.from; 0x100
                // means it isn't, so the subtitle depends on fromTag. 0x2000 and 0x1000 repeat
                // this split for badge visibility, and are set only when 0x85 is set.
                if((dirtyFlags & 0xf5L) != 0) {
                    if(friendFromTypeInt1) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0x85L) != 0) {
                    if(friendFromTypeInt1) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
            if ((dirtyFlags & 0x89L) != 0) {
    
    
                    // read Friend.name
                    friendName = Friend != null ? Friend.getName() : null;
            }
        }
        // Reads only what the chosen branches need: from under 0x200, and fromTag under 0x1000 or
        // 0x100.
        if ((dirtyFlags & 0x1300L) != 0) {
    
            if ((dirtyFlags & 0x200L) != 0) {
    
                    // read Friend.from
                    friendFrom = Friend != null ? Friend.getFrom() : null;
            }
            // fromTag is read again because this step can run without the 0x85 block, for example
            // when only CODE_19 (0x10) changed; the subtitle still needs the current fromTag, and
            // friendInt2 would otherwise stay 0.
            if ((dirtyFlags & 0x1100L) != 0) {
    
                    // read Friend.fromTag
                    if (Friend != null) {
                        friendInt2 = Friend.getFromTag();
                    }
                // Reached only when fromType isn't 2 and the badge is being refreshed: fromTag 3
                // hides the badge.
                if ((dirtyFlags & 0x1000L) != 0) {
    
                        // read Friend.fromTag == 3
                        friendFromTag3Int1 = (friendInt2) == (3);
                    if((dirtyFlags & 0x1000L) != 0) {
                        if(friendFromTag3Int1) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }
    
                        // read Friend.fromTag == 3 ? View.GONE : View.VISIBLE
                        friendFromTag3ViewGONEViewVISIBLE = ((friendFromTag3Int1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
                // 0x800 selects contactNick (fromTag 2), and 0x400 selects distance (any other
                // tag).
                if ((dirtyFlags & 0x100L) != 0) {
    
                        // read Friend.fromTag == 2
                        friendFromTag2Int1 = (friendInt2) == (2);
                    if((dirtyFlags & 0x100L) != 0) {
                        if(friendFromTag2Int1) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }
                    if((dirtyFlags & 0x85L) != 0) {
                        if(friendFromTag2Int1) {
                                dirtyFlags |= 0x20000L;
                        }
                        else {
                                dirtyFlags |= 0x10000L;
                        }
                    }
                }
            }
        }
        // The badge is GONE when fromType is 2 or fromTag is 3. Example: fromType 1 with fromTag 2
        // leaves it VISIBLE, with icon_contact_little.
        if ((dirtyFlags & 0x85L) != 0) {
    
                // read (Friend.fromType) == (2) ? View.GONE : (Friend.fromTag == 3 ? View.GONE : View.VISIBLE)
                friendFromTag2ViewGONEViewVISIBL1 = ((friendFromTypeInt1) ? (android.view.View.GONE) : (friendFromTag3ViewGONEViewVISIBLE));
        }
        if ((dirtyFlags & 0x800L) != 0) {
    
                // read Friend.contactNick
                friendContactNick = Friend != null ? Friend.getContactNick() : null;
        }
        if ((dirtyFlags & 0x400L) != 0) {
    
                // read Friend.distance
                friendDistance = Friend != null ? Friend.getDistance() : null;
        }
        if ((dirtyFlags & 0x100L) != 0) {
    
                // read Friend.fromTag == 2 ? Friend.contactNick : Friend.distance
                friendFromTag2FriendContactNickFriendDistance = ((friendFromTag2Int1) ? (friendContactNick) : (friendDistance));
        }
        // Example: fromType 1 and fromTag 5 set 0x100 and then 0x400, so the subtitle is distance;
        // fromType 2 uses from whatever the fromTag.
        if ((dirtyFlags & 0xf5L) != 0) {
    
                // read Friend.fromType == 2 ? Friend.from : (Friend.fromTag == 2 ? Friend.contactNick : Friend.distance)
                friendContactNickFriendDistance = ((friendFromTypeInt1) ? (friendFrom) : (friendFromTag2FriendContactNickFriendDistance));
        }
        // 0x81: only a new friend or a full rebind reaches these adapters; property-level changes
        // don't.
        if ((dirtyFlags & 0x81L) != 0) {
    
            ChatBindingAdapters.bindFriendBackground(this.backgroundView, Friend);
            ChatBindingAdapters.bindFriendAvatar(this.portrait, Friend);
            ChatBindingAdapters.bindFriendExtraData(this.portrait, Friend);
        }
        if ((dirtyFlags & 0x85L) != 0) {
    
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.relationShip, friendFromTag2RelationShipBgIconContactLittleDrawableGetDrawableRelationShipZIconNearbyLittle);
            this.relationShip.setVisibility(friendFromTag2ViewGONEViewVISIBL1);
        }
        if ((dirtyFlags & 0x83L) != 0) {
    
            // Passes the uid, 0 for a null friend, with the label imFriend.
            ChatBindingAdapters.setRootUid(this.rootLayout, friendUidLong, "imFriend");
        }
        if ((dirtyFlags & 0xf5L) != 0) {
    
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subTitle, friendContactNickFriendDistance);
        }
        if ((dirtyFlags & 0x89L) != 0) {
    
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, friendName);
        }
    }

    /**
     * Every bit is set until the constructor's invalidateAll narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;
}
