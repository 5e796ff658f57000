// Stands in for the data-binding adapters' TextViewBindingAdapter (androidx.databinding:databinding-adapters,
// which no registry here serves), written from its callers in com.yy.im.binding.
package androidx.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

/** Binding adapters for {@link TextView}. */
public class TextViewBindingAdapter {

    /**
     * Sets the text only when it really differs from what the view shows, so a rebind does not
     * move the cursor or selection of an unchanged text. Null counts as empty.
     */
    @BindingAdapter("android:text")
    public static void setText(TextView view, CharSequence text) {
        CharSequence current = view.getText();
        if (text == current || (text == null && current.length() == 0)) {
            return;
        }
        if (text instanceof Spanned) {
            // Styled text: only an equal object (spans included) is the same.
            if (text.equals(current)) {
                return;
            }
        } else if (!charactersDiffer(text, current)) {
            return;
        }
        view.setText(text);
    }

    private static boolean charactersDiffer(CharSequence a, CharSequence b) {
        if ((a == null) != (b == null)) {
            return true;
        }
        if (a == null) {
            return false;
        }
        int length = a.length();
        if (length != b.length()) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
