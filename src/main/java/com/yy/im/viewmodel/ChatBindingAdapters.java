package com.yy.im.viewmodel;

import android.text.format.DateUtils;

import androidx.databinding.BindingAdapter;

import android.view.View;

import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.ui.utils.AvatarUtils;
import com.yy.appbase.ui.widget.image.CircleImageView;
import com.yy.base.imageloader.view.RecycleImageView;
import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.channel.base.IRoomService;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.follow.view.FollowView;
import com.yy.im.model.FriendItemModel;
import net.ihago.room.srv.follow.EPath;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.im.R;
import com.yy.im.model.ChatSession;
import com.yy.im.ui.widget.MutipleAvatarView;

import java.util.List;

/**
 * The binding adapters the IM rows' bindings call for their own attributes.
 */
public class ChatBindingAdapters {

    /** A round avatar from its url, the placeholder until it loads or when there is none. */
    @BindingAdapter("avatarUrl")
    public static void loadAvatar(CircleImageView view, String url) {
        view.setImageResource(R.drawable.im_user_avatar_place_holder);
        if (url != null && !url.isEmpty()) {
            ImageLoader.loadImage(view, url);
        }
    }

    /**
     * A session's time: the hour today, the day this year, the date before; with detailed, the
     * date and the hour. No time (0) shows nothing.
     */
    @BindingAdapter({"time", "detailed"})
    public static void setTime(YYTextView view, long timestamp, boolean detailed) {
        if (timestamp <= 0) {
            view.setText("");
            return;
        }
        int flags;
        if (detailed) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
        } else if (DateUtils.isToday(timestamp)) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        }
        view.setText(DateUtils.formatDateTime(view.getContext(), timestamp, flags));
    }

    /** Names the avatars after the session they stand for. */
    @BindingAdapter("session")
    public static void bindSession(MutipleAvatarView view, ChatSession session) {
        view.setContentDescription(session == null ? null : session.getTitle());
    }

    @BindingAdapter("defaultAvatarRes")
    public static void setDefaultAvatarRes(MutipleAvatarView view, int res) {
        view.setDefaultAvatarRes(res);
    }

    @BindingAdapter("avatarUrls")
    public static void setAvatarUrls(MutipleAvatarView view, List<String> urls) {
        view.setAvatarUrls(urls);
    }

    @BindingAdapter("status")
    public static void setStatus(MutipleAvatarView view, int status) {
        view.setStatus(status);
    }

    /** The public chat's uid in the friend list. */
    private static final long PUBLIC_CHAT_UID = 10;

    /** A friend row's follow button: shown only for a user the signed-in user does not follow. */
    @BindingAdapter("followContact")
    public static void bindFollowView(FollowView view, FriendItemModel contact) {
        IRelationService relations = ServiceManagerProxy.getService(IRelationService.class);
        if (contact == null || contact.getUid() == PUBLIC_CHAT_UID || relations == null
                || relations.getRelationLocal(contact.getUid()).isFollow()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.bindFollowStatus(contact.getUid(), EPath.PATH_OLD_FRIENDS.getValue());
    }

    /** A friend row's avatar: the public chat's icon, or the friend's picture. */
    @BindingAdapter("contactAvatar")
    public static void bindAvatar(CircleImageView view, FriendItemModel contact) {
        if (contact == null) {
            return;
        }
        if (contact.getUid() == PUBLIC_CHAT_UID) {
            view.setImageResource(R.drawable.icon_public_msg_avatar);
            return;
        }
        ImageLoader.loadImage(view, contact.getAvatar(), 0, AvatarUtils.getDefaultAvatar(contact.getSex()));
    }

    /** The room mark of a friend row: shown while the friend is in a room. */
    @BindingAdapter("contactRoom")
    public static void bindBackground(RecycleImageView view, FriendItemModel contact) {
        UserOnlineDBBean online = contact == null ? null : contact.getOnlineInfo();
        boolean inRoom = online != null && online.isOnline() && online.isInRoom();
        view.setVisibility(inRoom ? View.VISIBLE : View.GONE);
        if (inRoom) {
            view.setImageResource(R.drawable.icon_in_chatroom);
        }
    }

    /** A tap on the room mark enters the room the friend is in. */
    @BindingAdapter("contactRoomAction")
    public static void bindBackgroundAction(RecycleImageView view, FriendItemModel contact) {
        view.setOnClickListener(v -> {
            UserOnlineDBBean online = contact == null ? null : contact.getOnlineInfo();
            IRoomService rooms = ServiceManagerProxy.getService(IRoomService.class);
            if (online != null && online.isInRoom() && rooms != null) {
                rooms.enterRoom(EnterParam.of(online.getChannelId()).entry(ENTRY_FRIEND_LIST).build());
            }
        });
    }

    /** Where a room is entered from: the friend list. */
    private static final int ENTRY_FRIEND_LIST = 70;

    /** A friend row's subtitle: "new friend" for a new one, none otherwise. */
    @BindingAdapter("contactSubtitle")
    public static void bindSubtitle(YYTextView view, FriendItemModel contact) {
        boolean isNew = contact != null && contact.isNew();
        view.setText(isNew ? view.getContext().getString(R.string.contact_new_friend) : "");
        view.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    /** Keeps the uid the avatar shows. */
    @BindingAdapter("avatarUid")
    public static void setAvatarUid(CircleImageView view, long uid) {
        view.setTag(R.id.im_row_uid, uid);
    }

    /** Keeps the uid a row shows, and names the row by its kind (tag) and uid. */
    @BindingAdapter({"rootUid", "rootTag"})
    public static void setRootUid(View view, long uid, String tag) {
        view.setTag(R.id.im_row_uid, uid);
        view.setContentDescription(tag + "_" + uid);
    }

    /** A friend row's online mark: the online dot, or the room icon while in a room. */
    @BindingAdapter("onlineInfo")
    public static void bindNotification(YYImageView view, UserOnlineDBBean online) {
        if (online == null || !online.isOnline()) {
            view.setImageDrawable(null);
            return;
        }
        view.setImageResource(online.isInRoom() ? R.drawable.icon_in_chatroom : R.drawable.shape_contact_user_status_online_small);
    }
}
