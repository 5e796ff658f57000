// Stands in for the data-binding adapters' ViewBindingAdapter (androidx.databinding:databinding-adapters,
// which no registry here serves), written from its callers in com.yy.im.binding.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.BindingAdapter;

/** Binding adapters for {@link View}. */
public class ViewBindingAdapter {

    /** Sets the view's background; null removes it. */
    @BindingAdapter("android:background")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
