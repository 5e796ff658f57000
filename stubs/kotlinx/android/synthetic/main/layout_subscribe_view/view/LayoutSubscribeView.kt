// Stands in for the view accessors the Kotlin Android Extensions plugin (kotlinx.android.synthetic)
// generates for layout_subscribe_view: each property finds its view by id under the receiver.
package kotlinx.android.synthetic.main.layout_subscribe_view.view

import android.view.View
import android.widget.TextView
import com.yy.hiyo.relation.base.follow.view.FollowView
import com.yy.im.R

val View.mSubscribeDesc: TextView get() = findViewById(R.id.mSubscribeDesc)
val View.mSuscribeClose: View get() = findViewById(R.id.mSuscribeClose)
val View.follow_view: FollowView get() = findViewById(R.id.follow_view)
