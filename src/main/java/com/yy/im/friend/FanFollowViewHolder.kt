/*
 * Binds one MemberRelationItem into a fan or follow list row: avatar thumbnail, nickname, sex
 * badge, age and city line, a row background for new entries, the follow button and the online
 * icon. The init block looks up each child view once and wires up to three callbacks. A row click
 * and a follow-button interceptor both pass the bound item to the ItemActionListener set through
 * setItemActionListener, and an ePath listener that writes the follow source text is added only
 * when enableShowFansSource is true. setData delegates to the open bindData, so subclasses extend
 * binding by overriding bindData.
 */
package com.yy.im.friend

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.appbase.ui.utils.AvatarUtils
import com.yy.appbase.ui.widget.image.CircleImageView
import com.yy.base.imageloader.ImageLoader
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.StringUtils
import com.yy.base.utils.YYImageUtils
import com.yy.hiyo.relation.base.follow.FollowerUtils
import com.yy.hiyo.relation.base.follow.view.FollowView
import com.yy.hiyo.relation.base.follow.view.IFollowClickInterceptor
import com.yy.hiyo.relation.base.follow.view.IFollowPathListener
import com.yy.hiyo.relation.base.data.RelationInfo
import com.yy.im.R
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * Abstract, so each list supplies a concrete subclass. entryType is sent with follow click reports
 * and converted to an ePath for the follow button. enableShowFansSource defaults to false, and
 * then this class never writes sourceView.
 */
abstract class FanFollowViewHolder(
    itemView: View,
    entryType: Int,
    enableShowFansSource: Boolean = false
) : BaseItemBinder.ViewHolder<MemberRelationItem>(itemView) {
    val entryType: Int
    /**
     * Stays null until setItemActionListener is called; before that a row tap does nothing and a
     * follow tap is only reported.
     */
    private var listener: ItemActionListener? = null

    private val followView: FollowView
    private val avatarView: CircleImageView
    private val nickNameView: TextView
    private val sexView: YYImageView
    private val userMsgView: TextView
    private val onlineIconView: ImageView
    private val sourceView: YYTextView

    fun setItemActionListener(listener: ItemActionListener?) {
        this.listener = listener
    }

    /**
     * Routes the base binder's setData through bindData, so an override of bindData runs on every
     * bind.
     */
    override fun setData(data: MemberRelationItem?) {
        bindData(data)
    }

    open fun bindData(item: MemberRelationItem?) {
        // Calls the base implementation directly, because calling this.setData here would loop
        // back into bindData. It runs before the null check, so a null item still reaches the base
        // class while the views keep their previous content.
        super.setData(item)
        if (item == null) {
            return
        }
        // The thumbnail URL is the avatar string plus the postfix returned for size 75, and the
        // sex-based default avatar is passed to the loader with it.
        val url = item.avatar + YYImageUtils.getThumbnailPostfix(75)
        ImageLoader.loadImage(avatarView, url, 0, AvatarUtils.getDefaultAvatar(item.sex))
        nickNameView.text = item.nick
        // Only sex 1 gets the male badge; 0, 2 or any other value falls through to the female
        // badge.
        if (item.sex == 1) {
            sexView.setImageResource(R.drawable.icon_male)
            sexView.setBackgroundResource(R.drawable.male_bg)
        } else {
            sexView.setImageResource(R.drawable.icon_female)
            sexView.setBackgroundResource(R.drawable.female_bg)
        }
        // Both branches set a background, so a recycled row never keeps the new-item highlight of
        // an earlier item.
        if (item.isNew) {
            itemView.setBackgroundResource(R.drawable.bg_item_new_friend_selector)
        } else {
            itemView.setBackgroundResource(R.drawable.bg_item_selector)
        }
        // Example: age 25 with an empty city gives "25"; age 25 with city "Lyon" gives "25 ,
        // Lyon".
        if (StringUtils.isEmpty(item.city)) {
            userMsgView.text = StringUtils.formatWitUSLocal("%d", item.age)
        } else {
            userMsgView.text = StringUtils.formatWitUSLocal("%d , %s", item.age, item.city)
        }
        // entryType is turned into its string form and handed to FollowerUtils to get the ePath
        // bound with the uid.
        followView.bindFollowStatus(item.uid, FollowerUtils.enterType2ePath(entryType.toString()))
        val onlineStatus = item.onlineStatus
        if (onlineStatus != null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("AbsFanFollowViewHolder", "observer$onlineStatus")
            }
            // Offline hides the icon but keeps its old image; online shows it and picks the image
            // by room state.
            if (!onlineStatus.isOnline()) {
                onlineIconView.visibility = View.INVISIBLE
            } else {
                onlineIconView.visibility = View.VISIBLE
                if (onlineStatus.isInRoom()) {
                    // Inside a room, a channel plugin of exactly "radio_video" or "multivideo"
                    // shows the live icon and any other plugin shows the chat room icon. Online
                    // outside a room shows the small online dot.
                    if (("radio_video" == onlineStatus.getChannelPlugin()) || ("multivideo" == onlineStatus.getChannelPlugin())) {
                        onlineIconView.setImageResource(R.drawable.icon_only_live)
                    } else {
                        onlineIconView.setImageResource(R.drawable.icon_in_chatroom)
                    }
                } else {
                    onlineIconView.setImageResource(R.drawable.shape_contact_user_status_online_small)
                }
            }
        } else {
            // A missing status also clears the image, unlike the offline branch.
            onlineIconView.visibility = View.INVISIBLE
            onlineIconView.setImageResource(0)
        }
    }

    init {
        this.entryType = entryType
        followView = itemView.findViewById(R.id.follow_view)
        avatarView = itemView.findViewById(R.id.avatar)
        nickNameView = itemView.findViewById(R.id.nickName)
        sexView = itemView.findViewById(R.id.sex)
        userMsgView = itemView.findViewById(R.id.userMsg)
        onlineIconView = itemView.findViewById(R.id.iv_online)
        sourceView = itemView.findViewById(R.id.tvSource)
        // data is read when the tap happens, so the click uses whatever item is bound at that
        // moment.
        itemView.setOnClickListener(View.OnClickListener {
            if (data == null || listener == null) {
                return@OnClickListener
            }
            listener!!.onItemClick(data)
        })
        followView.setBoldStyle()
        // Passes the tap to the listener when an item is bound, then reports it by the current
        // follow status. The report is sent even when data is null, and the lambda returns true in
        // every case.
        followView.setClickInterceptor(IFollowClickInterceptor { followStatus: RelationInfo ->
            if (data != null) {
                listener?.onFollowClick(data)
            }
            // A tap while already following is reported as no_follow_click; any other tap is
            // reported as follow_click.
            if (followStatus.isFollow()) {
                HiidoStatis.reportEvent(
                    HiidoEvent.obtain().eventId("20028823").put("function_id", "no_follow_click")
                        .put("follow_uid", data?.uid.toString() + "").put("follow_enter_type", entryType.toString() + "")
                )
            } else {
                HiidoStatis.reportEvent(
                    HiidoEvent.obtain().eventId("20028823").put("function_id", "follow_click")
                        .put("follow_uid", data?.uid.toString() + "")
                        .put("follow_enter_type", entryType.toString() + "")
                )
            }
            true
        })
        // Without this flag no ePath listener is set, so sourceView keeps whatever the layout gave
        // it.
        if (enableShowFansSource) {
            followView.setFollowEPathListener(object : IFollowPathListener {
                override fun updateFollowEPath(ePath: Int) {
                    MLog.info("AbsFanFollowViewHolder", "onListen updateFollowEPath ePath = $ePath hash = ${hashCode()}")
                    sourceView.text = FollowerUtils.ePath2Text(ePath)
                }
            })
        }
    }
}
