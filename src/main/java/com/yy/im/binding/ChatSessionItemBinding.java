/*
 * Binds one chat-session list row to a ChatSession: it observes the session for property changes,
 * keeps which properties changed as bits in mDirtyFlags, and on the next rebind writes only the
 * affected values into the row's views. setChatSession or a change callback sets bits and requests
 * a rebind. executeBindings later takes and clears the bits under the object's lock, calls the
 * needed getters, derives text and visibilities, then writes to the views. Bit 0x1 means the whole
 * session, 0x2 through 0x80 one property each, and 0x100 a full refresh, so every view's guard
 * mask holds 0x1 and 0x100 beside its own bit.
 */
package com.yy.im.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.yy.appbase.ui.widget.image.CircleImageView;
import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYRelativeLayout;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.memoryrecycle.views.YYView;
import com.yy.im.ImCodeTable;
import com.yy.im.R;
import com.yy.im.model.ChatSession;
import com.yy.im.viewmodel.ChatBindingAdapters;

public class ChatSessionItemBinding extends ChatSessionItemBaseBinding {
  /**
   * No included layouts, so mapBindings receives null for them.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Views with no binding expression, found by resource id and stored at the given slots of the
   * bindings array; slot 11 becomes tagMark.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.v_channel, 9);
    sViewsWithIds.put(R.id.div1, 10);
    sViewsWithIds.put(R.id.iv_session_tag, 11);
  }

  /**
   * The row's root layout; its background follows the session's sticky-top flag.
   */
  @NonNull
  private final YYRelativeLayout mboundView0;

  /**
   * Visible while the unread text is shown, otherwise INVISIBLE so it keeps its space.
   */
  @NonNull
  private final YYTextView mboundView4;

  /**
   * Visible only for a muted session, otherwise INVISIBLE.
   */
  @NonNull
  private final YYTextView mboundView5;

  /** The edit-mode mark, shown while the session is marked (isShowTag). */
  @NonNull
  private final YYImageView tagMark;

  /**
   * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x100.
   */
  private long mDirtyFlags = -1L;

  public ChatSessionItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 is the size of the bindings array, slots 0 through 11, matching the highest index used
    // below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  /**
   * Hands the resolved views to the base class with one local field slot, the one setChatSession
   * registers the session in, then clears the layout tags that mapBindings used to find the tagged
   * views (slots 0 to 8); the id-found views in slots 9 to 11 carry no such tag. invalidateAll at
   * the end schedules the first full binding.
   */
  private ChatSessionItemBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1, (YYView) bindings[10], (CircleImageView) bindings[1], (YYTextView) bindings[8], (YYTextView) bindings[6], (YYTextView) bindings[2], (YYTextView) bindings[3], (YYTextView) bindings[7], (YYImageView) bindings[9]);
    this.avatarView.setTag(null);
    this.mboundView0 = (YYRelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView4 = (YYTextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (YYTextView) bindings[5];
    this.mboundView5.setTag(null);
    this.tagMark = (YYImageView) bindings[11];
    this.summaryText.setTag(null);
    this.nameText.setTag(null);
    this.timeText.setTag(null);
    this.unreadCountText.setTag(null);
    this.unreadText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x100 lies inside every guard mask in executeBindings, so a
        // full refresh covers any single-property bits.
        mDirtyFlags = 0x100L;
    }
    requestRebind();
  }

  /**
   * True while any change bit waits, including the 0x100 a new binding starts with.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Accepts only the chatSession variable; any other id returns false so the caller learns this
   * layout has no such variable.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (ImCodeTable.chatSession == variableId) {
        setChatSession((ChatSession) variable);
    }
    else {
        variableSet = false;
    }
    return variableSet;
  }

  /**
   * updateRegistration(0, ...) comes first: it moves the property observer from the old session to
   * the new one, so later property changes reach onFieldChange. Bit 0x1 then marks every
   * session-driven view dirty; a null session binds the defaults set at the top of
   * executeBindings.
   */
  public void setChatSession(@Nullable ChatSession ChatSession) {
    updateRegistration(0, ChatSession);
    this.chatSession = ChatSession;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(ImCodeTable.chatSession);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only local field 0, the session, is observed; returning true makes the base class schedule a
    // rebind, false drops the change.
    switch (localFieldId) {
        case 0 :
            return onChatSessionChanged((ChatSession) object, fieldId);
    }
    return false;
  }
  /**
   * Maps the changed property id to its dirty bit, as title to 0x20; the all id marks the whole
   * session (0x1). Any other id returns false and causes no rebind.
   */
  private boolean onChatSessionChanged(ChatSession ChatSession, int fieldId) {
    if (fieldId == ImCodeTable.all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
    }
    else if (fieldId == ImCodeTable.avatarUrl) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
    }
    else if (fieldId == ImCodeTable.timestamp) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
    }
    else if (fieldId == ImCodeTable.unreadCount) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
    }
    else if (fieldId == ImCodeTable.muted) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
    }
    else if (fieldId == ImCodeTable.title) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
    }
    else if (fieldId == ImCodeTable.unreadText) {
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
        // Reads and clears the bits in one locked step, so a change that arrives during binding
        // sets fresh bits and brings another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // These defaults stand for a null session: not sticky, no tag mark, count 0 and null texts,
    // giving the transparent background with the unread views and mute icon hidden.
    boolean chatSessionIsStickTop = false;
    int chatSessionUnreadType = 0;
    java.lang.String chatSessionTitle = null;
    java.lang.String unreadCountIntegerToStringNumString99 = null;
    Drawable chatSessionIsStickTopBackground = null;
    int unreadCountTextVisibility = 0;
    int chatSessionUnreadCount = 0;
    long chatSessionTimestamp = 0;
    java.lang.CharSequence chatSessionSummary = null;
    ChatSession chatSession = this.chatSession;
    boolean chatSessionIsMuted = false;
    int mboundView4Visibility = 0;
    java.lang.String chatSessionAvatarUrl = null;
    int unreadTextVisibility = 0;
    boolean chatSessionUnreadTypeInt0 = false;
    boolean chatSessionUnreadTypeInt1 = false;
    boolean chatSessionUnreadCountInt0 = false;
    int mboundView5Visibility = 0;
    java.lang.String unreadCountIntegerToString = null;
    java.lang.CharSequence chatSessionUnreadText = null;
    boolean chatSessionUnreadCountInt99 = false;
    boolean showUnreadText = false;
    boolean showUnreadCount = false;
    int tagMarkVisibility = View.GONE;

    // First batch: calls only the getters whose views are dirty; each mask joins a property bit
    // with 0x1 and 0x100, as 0x121 for the title.
    if ((dirtyFlags & 0x1ffL) != 0) {


        // Sticky-top and tag-mark state have no property bit of their own, so they refresh only
        // when the whole session (0x1) or all (0x100) is dirty.
        if ((dirtyFlags & 0x101L) != 0) {

                if (chatSession != null) {
                    // read chatSession.isStickTop()
                    chatSessionIsStickTop = chatSession.isStickTop();
                    // read chatSession.isShowTag() ? View.VISIBLE : View.GONE
                    tagMarkVisibility = chatSession.isShowTag() ? View.VISIBLE : View.GONE;
                }
            if((dirtyFlags & 0x101L) != 0) {
                if(chatSessionIsStickTop) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

                // read chatSession.isStickTop() ? @drawable/bg_item_msg_stick_top : @drawable/bg_item_transparent_selector
                chatSessionIsStickTopBackground = ((chatSessionIsStickTop) ? (AppCompatResources.getDrawable(mboundView0.getContext(), R.drawable.bg_item_msg_stick_top)) : (AppCompatResources.getDrawable(mboundView0.getContext(), R.drawable.bg_item_transparent_selector)));
        }
        if ((dirtyFlags & 0x121L) != 0) {

                if (chatSession != null) {
                    // read chatSession.title
                    chatSessionTitle = chatSession.getTitle();
                }
        }
        // The unread count drives both the badge text and which unread view shows; 0x109 covers a
        // count change, a new session and a full refresh.
        if ((dirtyFlags & 0x109L) != 0) {

                if (chatSession != null) {
                    // read chatSession.unreadCount
                    chatSessionUnreadCount = chatSession.getUnreadCount();
                }


                // read chatSession.unreadCount > 0
                chatSessionUnreadCountInt0 = (chatSessionUnreadCount) > (0);
                // read chatSession.unreadCount > 99
                chatSessionUnreadCountInt99 = (chatSessionUnreadCount) > (99);
            if((dirtyFlags & 0x109L) != 0) {
                // A positive count sets 0x4000 and 0x10000, which let the next batch read
                // unreadType; with a count of 0 the type is never read.
                if(chatSessionUnreadCountInt0) {
                        dirtyFlags |= 0x4000L | 0x10000L;
                }
                else {
                        dirtyFlags |= 0x2000L | 0x8000L;
                }
            }
            if((dirtyFlags & 0x109L) != 0) {
                // Bit 0x200 (count at most 99) asks for the plain number string below; above 99
                // the badge text is the fixed "99+".
                if(chatSessionUnreadCountInt99) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        if ((dirtyFlags & 0x105L) != 0) {

                if (chatSession != null) {
                    // read chatSession.timestamp
                    chatSessionTimestamp = chatSession.getTimestamp();
                }
        }
        if ((dirtyFlags & 0x181L) != 0) {

                if (chatSession != null) {
                    // read chatSession.summary
                    chatSessionSummary = chatSession.getSummary();
                }
        }
        // INVISIBLE rather than GONE keeps the mute icon's space, so the row does not shift when
        // muting changes.
        if ((dirtyFlags & 0x111L) != 0) {

                if (chatSession != null) {
                    // read chatSession.isMuted()
                    chatSessionIsMuted = chatSession.isMuted();
                }
            if((dirtyFlags & 0x111L) != 0) {
                if(chatSessionIsMuted) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }


                // read chatSession.isMuted() ? View.VISIBLE : View.INVISIBLE
                mboundView5Visibility = ((chatSessionIsMuted) ? (View.VISIBLE) : (View.INVISIBLE));
        }
        if ((dirtyFlags & 0x103L) != 0) {

                if (chatSession != null) {
                    // read chatSession.avatarUrl
                    chatSessionAvatarUrl = chatSession.getAvatarUrl();
                }
        }
        // The unread text's content follows its own bit 0x40, while its visibility follows the
        // count block's 0x109.
        if ((dirtyFlags & 0x141L) != 0) {

                if (chatSession != null) {
                    // read chatSession.unreadText
                    chatSessionUnreadText = chatSession.getUnreadText();
                }
        }
    }
    // batch finished

    if ((dirtyFlags & 0x14000L) != 0) {

            // Reached only when the count block found a positive count; unreadType is read here
            // and not observed, so a type change appears only with a count, session or full
            // refresh.
            if (chatSession != null) {
                // read chatSession.unreadType
                chatSessionUnreadType = chatSession.getUnreadType();
            }

        if ((dirtyFlags & 0x10000L) != 0) {

                // read chatSession.unreadType == 0
                chatSessionUnreadTypeInt0 = (chatSessionUnreadType) == (0);
        }
        if ((dirtyFlags & 0x4000L) != 0) {

                // read chatSession.unreadType == 1
                chatSessionUnreadTypeInt1 = (chatSessionUnreadType) == (1);
        }
    }
    // Example: count 7 sets 0x200 and gives "7"; count 0 gives "0"; count 150 skips this, and
    // "99+" is used below.
    if ((dirtyFlags & 0x200L) != 0) {

            // read String.valueOf(chatSession.unreadCount)
            unreadCountIntegerToString = java.lang.String.valueOf(chatSessionUnreadCount);
    }

    // Second batch joins count and type. Example: count 5 with type 1 shows the unread text and
    // mboundView4 and hides the badge; type 0 shows the badge "5"; any other type, or count 0,
    // shows neither.
    if ((dirtyFlags & 0x109L) != 0) {

            // read chatSession.unreadCount > 99 ? "99+" : String.valueOf(chatSession.unreadCount)
            unreadCountIntegerToStringNumString99 = ((chatSessionUnreadCountInt99) ? ("99+") : (unreadCountIntegerToString));
            // read chatSession.unreadCount > 0 ? chatSession.unreadType == 1 : false
            showUnreadText = ((chatSessionUnreadCountInt0) ? (chatSessionUnreadTypeInt1) : (false));
            // read chatSession.unreadCount > 0 ? chatSession.unreadType == 0 : false
            showUnreadCount = ((chatSessionUnreadCountInt0) ? (chatSessionUnreadTypeInt0) : (false));
        if((dirtyFlags & 0x109L) != 0) {
            if(showUnreadText) {
                    dirtyFlags |= 0x100000L | 0x400000L;
            }
            else {
                    dirtyFlags |= 0x80000L | 0x200000L;
            }
        }
        if((dirtyFlags & 0x109L) != 0) {
            if(showUnreadCount) {
                    dirtyFlags |= 0x40000L;
            }
            else {
                    dirtyFlags |= 0x20000L;
            }
        }


            // unreadText uses GONE, while the badge and mboundView4 use INVISIBLE and keep their
            // space.
            mboundView4Visibility = ((showUnreadText) ? (View.VISIBLE) : (View.INVISIBLE));
            unreadTextVisibility = ((showUnreadText) ? (View.VISIBLE) : (View.GONE));
            unreadCountTextVisibility = ((showUnreadCount) ? (View.VISIBLE) : (View.INVISIBLE));
    }
    // batch finished
    if ((dirtyFlags & 0x103L) != 0) {
        // api target 1

        ChatBindingAdapters.loadAvatar(this.avatarView, chatSessionAvatarUrl);
    }
    // Each write runs under the same mask as its read, so a view whose bits are clear keeps its
    // current state.
    if ((dirtyFlags & 0x101L) != 0) {
        // api target 1

        ViewBindingAdapter.setBackground(this.mboundView0, chatSessionIsStickTopBackground);
        this.tagMark.setVisibility(tagMarkVisibility);
    }
    if ((dirtyFlags & 0x109L) != 0) {
        // api target 1

        this.mboundView4.setVisibility(mboundView4Visibility);
        // The text is written even while the badge is hidden, so a count of 0 still sets "0".
        TextViewBindingAdapter.setText(this.unreadCountText, unreadCountIntegerToStringNumString99);
        this.unreadCountText.setVisibility(unreadCountTextVisibility);
        this.unreadText.setVisibility(unreadTextVisibility);
    }
    if ((dirtyFlags & 0x111L) != 0) {
        // api target 1

        this.mboundView5.setVisibility(mboundView5Visibility);
    }
    if ((dirtyFlags & 0x181L) != 0) {
        // api target 1

        TextViewBindingAdapter.setText(this.summaryText, chatSessionSummary);
    }
    if ((dirtyFlags & 0x121L) != 0) {
        // api target 1

        TextViewBindingAdapter.setText(this.nameText, chatSessionTitle);
    }
    // A null session passes timestamp 0 here.
    if ((dirtyFlags & 0x105L) != 0) {
        // api target 1

        ChatBindingAdapters.setTime(this.timeText, chatSessionTimestamp, false);
    }
    if ((dirtyFlags & 0x141L) != 0) {
        // api target 1

        TextViewBindingAdapter.setText(this.unreadText, chatSessionUnreadText);
    }
  }
}
