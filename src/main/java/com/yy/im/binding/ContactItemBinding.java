/*
 * Fills a contact row from a FriendItemModel: avatar, name, follow button, gender badge,
 * background, subtitle, a badge image and an online-state icon. setContact and the model's
 * property callbacks set low bits of mDirtyFlags, one bit per input. executeBindings takes a
 * snapshot, reads only the model properties whose bits are set, and pushes the results to the
 * views through ChatBindingAdapters and the androidx binding adapters. Bit 0x1 (a new contact or a
 * CODE_0 change) and bit 0x10 (invalidateAll) are in every mask, so either one refreshes every
 * view.
 */
package com.yy.im.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.yy.im.R;
import com.yy.im.viewmodel.ChatBindingAdapters;

public class ContactItemBinding extends FollowItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only ll_nick is found by id, in slot 10; the other slots of the 11 that mapBindings
        // fills come from the views the layout tagged for binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_nick, 10);
    }
    // views
    @NonNull
    private final com.yy.base.memoryrecycle.views.YYRelativeLayout rootLayout;
    /**
     * Slot 5; it is hidden when the uid is 10 and shown otherwise.
     */
    @NonNull
    private final com.yy.base.memoryrecycle.views.YYLinearLayout contentLayout2;

    public ContactItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ContactItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1: slot 0 is the observed contact, which setContact registers.
        super(bindingComponent, root, 1
            , (com.yy.hiyo.relation.base.follow.view.FollowView) bindings[8]
            , (com.yy.appbase.ui.widget.image.CircleImageView) bindings[1]
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[9]
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[2]
            , (com.yy.base.memoryrecycle.views.YYLinearLayout) bindings[10]
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[6]
            , (com.yy.base.imageloader.view.RecycleImageView) bindings[4]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[3]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[7]
            );
        // Clears the binding tags mapBindings read to locate these views; the view found by id is
        // left as it is.
        this.followView.setTag(null);
        this.avatarView.setTag(null);
        this.badgeImage.setTag(null);
        this.muteIcon.setTag(null);
        this.rootLayout = (com.yy.base.memoryrecycle.views.YYRelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout2 = (com.yy.base.memoryrecycle.views.YYLinearLayout) bindings[5];
        this.contentLayout2.setTag(null);
        this.statusIcon.setTag(null);
        this.backgroundImage.setTag(null);
        this.nameText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit and is part of every mask in executeBindings, so
                // replacing the smaller bits with it loses nothing.
                mDirtyFlags = 0x10L;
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
            setContact((com.yy.im.model.FriendItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setContact(@Nullable com.yy.im.model.FriendItemModel Contact) {
        // Registers the model as observable local field 0, so its property changes reach
        // onFieldChange; a new object takes over the listener from the old one, and null only
        // removes it.
        updateRegistration(0, Contact);
        this.mUserData = Contact;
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
                return onContactChanged((com.yy.im.model.FriendItemModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps property ids to dirty bits: CODE_0 to 0x1 (everything), CODE_51 to 0x2 (uid-driven
     * views), CODE_55 to 0x4 (online icon) and CODE_29 to 0x8 (name). Returning true makes the
     * base class schedule a rebind; any other id returns false and is ignored.
     */
    private boolean onContactChanged(com.yy.im.model.FriendItemModel Contact, int fieldId) {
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
        else if (fieldId == com.yy.im.ImCodeTable.CODE_55) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_29) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a change that arrives during binding sets
        // fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxContactUidContactUidLong10ViewGONEViewVISIBLE = 0;
        boolean contactOnlineInfoInt1 = false;
        java.lang.String contactNick = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxContactIsNewJavaLangObjectNullBoolean = false;
        com.yy.appbase.data.UserOnlineDBBean ContactOnlineInfo = null;
        com.yy.im.model.FriendItemModel Contact = mUserData;
        android.graphics.drawable.Drawable androidxDatabindingViewDataBindingSafeUnboxContactIsNewJavaLangObjectNullRankIconDrawableGetDrawableRankIconViewGetContextRankIconIconBgItemNewFriendSelectorDrawableGetDrawableRankRelationShipBgItemSelector = null;
        long contactUidLong = 0L;
        int androidxDatabindingViewDataBindingSafeUnboxContactSex = 0;
        android.graphics.drawable.Drawable javaLangObjectNullRankIconDrawableGetDrawableRankIconViewGetContextRankIconIconSettingsButtond = null;
        android.graphics.drawable.Drawable contactSexIconDrawable = null;
        int contactOnlineInfoViewMuteNotificationViewGONEViewVISIBL1 = 0;
        boolean contactSexInt1 = false;
        android.graphics.drawable.Drawable relationShipDrawableGetDrawableRelationShipZRelationshipSingle = null;
        boolean contactOnlineInfoInt11 = false;
    
        if ((dirtyFlags & 0x1fL) != 0) {
    
    
            // 0x15 covers a new contact, CODE_55 or a full rebind; only then is the online info
            // read again.
            if ((dirtyFlags & 0x15L) != 0) {
    
    
                    // read ContactOnlineInfo
                    ContactOnlineInfo = Contact != null ? Contact.getOnlineInfo() : null;
    
                    // read ContactOnlineInfo == null
                    contactOnlineInfoInt1 = (ContactOnlineInfo) == (null);
                // 0x8000 marks that the online info is present; the isOnline read further down
                // runs only under that marker, and the marker lives only in this local copy.
                if((dirtyFlags & 0x15L) != 0) {
                    if(contactOnlineInfoInt1) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
            }
            // 0x13 covers a new contact, CODE_51 or a full rebind. A null contact gives uid 0, so
            // the content layout stays visible and the badge image is set to null.
            if ((dirtyFlags & 0x13L) != 0) {
    
    
                    // read Contact.uid
                    contactUidLong = Contact != null ? Contact.getUid() : 0;
    
                    // read Contact.uid == 10
                    contactSexInt1 = (contactUidLong) == (10);
                // At this point contactSexInt1 holds uid == 10; the next block reuses it for sex
                // == 1, so the icon_more choice has to be made before that block runs.
                if((dirtyFlags & 0x13L) != 0) {
                    if(contactSexInt1) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x13L) != 0) {
                    if(contactUidLong == (10)) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
    
                    // read Contact.uid == 10 ? @drawable/icon_more : null
                    javaLangObjectNullRankIconDrawableGetDrawableRankIconViewGetContextRankIconIconSettingsButtond = contactSexInt1 ? androidx.appcompat.content.res.AppCompatResources.getDrawable(badgeImage.getContext(), R.drawable.icon_more) : null;
                    // read Contact.uid == 10 ? View.GONE : View.VISIBLE
                    androidxDatabindingViewDataBindingSafeUnboxContactUidContactUidLong10ViewGONEViewVISIBLE = ((contactUidLong == (10)) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x11 covers only a new contact or a full rebind, so sex, isNew and the
            // adapter-driven views don't react to the finer property ids. A null contact yields
            // sex 0 and isNew false, which gives the female drawables on bg_item_selector; sex 2
            // also counts as female, since only 1 picks male.
            if ((dirtyFlags & 0x11L) != 0) {
    
    
                    // read Contact.sex
                    androidxDatabindingViewDataBindingSafeUnboxContactSex = Contact != null ? Contact.getSex() : 0;
                    // read Contact.isNew
                    androidxDatabindingViewDataBindingSafeUnboxContactIsNewJavaLangObjectNullBoolean = Contact != null ? Contact.isNew() : false;
                if((dirtyFlags & 0x11L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxContactIsNewJavaLangObjectNullBoolean) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
    
                    // read Contact.sex == 1
                    contactSexInt1 = (androidxDatabindingViewDataBindingSafeUnboxContactSex) == (1);
                    // read Contact.isNew ? @drawable/bg_item_new_friend_selector : @drawable/bg_item_selector
                    androidxDatabindingViewDataBindingSafeUnboxContactIsNewJavaLangObjectNullRankIconDrawableGetDrawableRankIconViewGetContextRankIconIconBgItemNewFriendSelectorDrawableGetDrawableRankRelationShipBgItemSelector = androidxDatabindingViewDataBindingSafeUnboxContactIsNewJavaLangObjectNullBoolean ? androidx.appcompat.content.res.AppCompatResources.getDrawable(rootLayout.getContext(), R.drawable.bg_item_new_friend_selector) : androidx.appcompat.content.res.AppCompatResources.getDrawable(rootLayout.getContext(), R.drawable.bg_item_selector);
                if((dirtyFlags & 0x11L) != 0) {
                    if(contactSexInt1) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x20000L;
                    }
                }
    
                    // read Contact.sex == 1 ? @drawable/icon_male : @drawable/icon_female
                    contactSexIconDrawable = contactSexInt1 ? androidx.appcompat.content.res.AppCompatResources.getDrawable(statusIcon.getContext(), R.drawable.icon_male) : androidx.appcompat.content.res.AppCompatResources.getDrawable(statusIcon.getContext(), R.drawable.icon_female);
                    // read Contact.sex == 1 ? @drawable/male_bg : @drawable/female_bg
                    relationShipDrawableGetDrawableRelationShipZRelationshipSingle = contactSexInt1 ? androidx.appcompat.content.res.AppCompatResources.getDrawable(statusIcon.getContext(), R.drawable.male_bg) : androidx.appcompat.content.res.AppCompatResources.getDrawable(statusIcon.getContext(), R.drawable.female_bg);
            }
            if ((dirtyFlags & 0x19L) != 0) {
    
    
                    // read Contact.nick
                    contactNick = Contact != null ? Contact.getNick() : null;
            }
        }
        // Runs only when the info was non-null; in the null case contactOnlineInfoInt11 stays
        // false, and the OR below relies on contactOnlineInfoInt1 instead.
        if ((dirtyFlags & 0x8000L) != 0) {
    
                // read !ContactOnlineInfo.online
                contactOnlineInfoInt11 = !(ContactOnlineInfo != null ? ContactOnlineInfo.isOnline() : false);
        }
    
        // Example: info present and online gives false OR false, so the mute icon is VISIBLE; null
        // info, or isOnline false, gives true and the icon is GONE.
        if ((dirtyFlags & 0x15L) != 0) {
    
                // read (ContactOnlineInfo == null) || (!ContactOnlineInfo.online)
                contactOnlineInfoInt11 = (contactOnlineInfoInt1) || (contactOnlineInfoInt11);
            if((dirtyFlags & 0x15L) != 0) {
                if(contactOnlineInfoInt11) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
    
                // read (ContactOnlineInfo == null) || (!ContactOnlineInfo.online) ? View.GONE : View.VISIBLE
                contactOnlineInfoViewMuteNotificationViewGONEViewVISIBL1 = ((contactOnlineInfoInt11) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // These views follow the whole contact object; the ChatBindingAdapters calls receive the
        // model itself, which is null when no contact is set.
        if ((dirtyFlags & 0x11L) != 0) {
    
            ChatBindingAdapters.bindFollowView(this.followView, Contact);
            ChatBindingAdapters.bindAvatar(this.avatarView, Contact);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, androidxDatabindingViewDataBindingSafeUnboxContactIsNewJavaLangObjectNullRankIconDrawableGetDrawableRankIconViewGetContextRankIconIconBgItemNewFriendSelectorDrawableGetDrawableRankRelationShipBgItemSelector);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.statusIcon, relationShipDrawableGetDrawableRelationShipZRelationshipSingle);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.statusIcon, contactSexIconDrawable);
            ChatBindingAdapters.bindBackground(this.backgroundImage, Contact);
            ChatBindingAdapters.bindBackgroundAction(this.backgroundImage, Contact);
            ChatBindingAdapters.bindSubtitle(this.subtitleText, Contact);
        }
        // Passes the uid, 0 for a null contact, along with the label imContactUser, to setRootUid.
        if ((dirtyFlags & 0x13L) != 0) {
    
            ChatBindingAdapters.setAvatarUid(this.avatarView, contactUidLong);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.badgeImage, javaLangObjectNullRankIconDrawableGetDrawableRankIconViewGetContextRankIconIconSettingsButtond);
            ChatBindingAdapters.setRootUid(this.rootLayout, contactUidLong, "imContactUser");
            this.contentLayout2.setVisibility(androidxDatabindingViewDataBindingSafeUnboxContactUidContactUidLong10ViewGONEViewVISIBLE);
        }
        // bindNotification runs after the visibility is set, so any change it makes to muteIcon
        // takes precedence.
        if ((dirtyFlags & 0x15L) != 0) {
    
            this.muteIcon.setVisibility(contactOnlineInfoViewMuteNotificationViewGONEViewVISIBL1);
            ChatBindingAdapters.bindNotification(this.muteIcon, ContactOnlineInfo);
        }
        // Only a new contact, CODE_29 or a full rebind refreshes the name; a null contact sets the
        // text to null.
        if ((dirtyFlags & 0x19L) != 0) {
    
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, contactNick);
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x10 before
     * any bind runs.
     */
    private long mDirtyFlags = -1L;
}
