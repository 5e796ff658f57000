/*
 * Shows a follow prompt with a description and a close button, and forwards follow activity to a
 * RelationInviteListener presenter. The listeners are wired once at construction, and each one
 * reaches the presenter only if setPresenter has been called by then. bindFollow attaches the
 * follow view to a uid, and unbindFollow releases it. The description text also serves as state:
 * when it equals the who-has-seen-me follow guide string, closing and follow clicks are treated as
 * that guide.
 */
package com.yy.im.module.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.relation.base.data.Relation
import com.yy.hiyo.relation.base.data.RelationInfo
import com.yy.hiyo.relation.base.follow.FollowerUtils
import com.yy.hiyo.relation.base.follow.view.IFollowClickInterceptor
import com.yy.hiyo.relation.base.follow.view.IFollowStatusListener
import com.yy.im.R
import com.yy.im.module.room.refactor.callback.RelationInviteListener
import com.yy.im.module.whohasseenme.WhoHasSeenMeNotifier
import kotlinx.android.synthetic.main.layout_subscribe_view.view.*

class SubscribeView(
    context: Context, attributeSet: AttributeSet
) : YYFrameLayout(context,attributeSet) {

    private var targetUid = 0L

    private var presenter: RelationInviteListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_subscribe_view, this)
        setupListeners()
    }

    fun setPresenter(presenter: RelationInviteListener) {
        this.presenter = presenter
    }

    fun setGuideTips(guideTips:String){
        mSubscribeDesc.text = guideTips
    }

    private fun setupListeners() {
        mSuscribeClose.setOnClickListener {
            onCloseClicked()
            // On every close click, the presenter refresh follows the local close hook.
            presenter?.onRefresh()
            // The notifier is told the guide was closed only when the shown text equals the guide
            // string; other tips skip it.
            if (mSubscribeDesc.text == ResourceUtils.getString(R.string.tips_who_has_seen_follow_guide)) {
                WhoHasSeenMeNotifier.onFollowGuideClosed()
            }

        }
        follow_view.setFollowStatusListener(object : IFollowStatusListener{
            override fun updateFollowStatus(followStatus: RelationInfo, oldStatus: Relation?) {
                // Every follow status change is passed to the presenter without a uid check,
                // unlike SingleUserIMTitleLayout.
                presenter?.showRelationInfo(followStatus)
            }
        })
        follow_view.setClickInterceptor(object : IFollowClickInterceptor{
            override fun interceptor(followStatus: RelationInfo): Boolean {
                // setLoading receives true only while the who-has-seen-me guide text is shown. The
                // interceptor then returns false.
                presenter?.setLoading(
                    mSubscribeDesc.text == ResourceUtils.getString(R.string.tips_who_has_seen_follow_guide)
                )
                return false
            }

        })
    }


    fun onCloseClicked(){

    }

    fun onShow(){

    }


    fun bindFollow(uid: Long){
        // The uid is stored before binding, using the same entry path value as the chat title
        // layout.
        targetUid = uid
        follow_view.bindFollowStatus(targetUid, FollowerUtils.enterType2ePath(15.toString()))
    }

    fun unbindFollow(){
        // Releases the binding made by bindFollow; later status updates depend on bindFollow being
        // called again.
        follow_view.removeBinding()
    }

    companion object
}
