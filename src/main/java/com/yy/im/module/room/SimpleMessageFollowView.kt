/*
 * A FollowView whose follow button is restyled as text only, centered, at least 40dp wide, with
 * 5dp side margins and the icon hidden.
 */
package com.yy.im.module.room

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.yy.appbase.DpToPxDef
import com.yy.hiyo.relation.base.data.Relation
import com.yy.hiyo.relation.base.follow.view.FollowView

class SimpleMessageFollowView : FollowView {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun updateFollowBtn(followStatus: Relation) {
        // The base runs first, so these settings are reapplied over whatever it sets on each
        // status change.
        super.updateFollowBtn(followStatus)
        followTv.apply {
            minWidth = DpToPxDef.RESOLUTION_40_DP
            gravity = Gravity.CENTER
        }
        followImg.visibility = View.GONE

        with(followTv.layoutParams as ViewGroup.MarginLayoutParams) {
            marginEnd = DpToPxDef.RESOLUTION_5_DP
            marginStart = DpToPxDef.RESOLUTION_5_DP

            // Reassigning the params makes the view request a layout with the new margins.
            followTv.layoutParams = this
        }
    }

}
