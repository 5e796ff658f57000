// Stands in for the data-binding adapters' ImageViewBindingAdapter (androidx.databinding:databinding-adapters,
// which no registry here serves), written from its callers in com.yy.im.binding.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

/** Binding adapters for {@link ImageView}. */
public class ImageViewBindingAdapter {

    /** Shows the drawable as the image's content (app:srcCompat / android:src); null clears it. */
    @BindingAdapter("android:src")
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
