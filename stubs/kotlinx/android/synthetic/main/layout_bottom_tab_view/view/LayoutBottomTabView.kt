// Stands in for the view accessors the Kotlin Android Extensions plugin (kotlinx.android.synthetic)
// generates for layout_bottom_tab_view: each property finds its view by id under the receiver.
package kotlinx.android.synthetic.main.layout_bottom_tab_view.view

import android.view.View
import com.yy.base.memoryrecycle.views.YYRecyclerView
import com.yy.im.R

val View.mRecyclerView: YYRecyclerView get() = findViewById(R.id.mRecyclerView)
