// Stands in for the view accessors the Kotlin Android Extensions plugin (kotlinx.android.synthetic)
// generates for layout_official_account: each property finds its view by id under the receiver.
package kotlinx.android.synthetic.main.layout_official_account.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yy.im.R

val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val View.headerName: TextView get() = findViewById(R.id.headerName)
val View.headerIcon: ImageView get() = findViewById(R.id.headerIcon)
val View.backIcon: View get() = findViewById(R.id.backIcon)
