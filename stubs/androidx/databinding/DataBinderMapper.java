// Stands in for the data-binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime,
// which no registry here serves), written from its callers.
package androidx.databinding;

import android.view.View;

/**
 * Maps a layout id to the binding class made for it. The app supplies the one implementation as
 * {@code androidx.databinding.DataBinderMapperImpl} (the class the data-binding compiler would
 * generate); {@link DataBindingUtil} loads it by name.
 */
public abstract class DataBinderMapper {

    /**
     * Builds the binding for a view just inflated from {@code layoutId}, or returns null when the
     * layout has no binding.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);
}
