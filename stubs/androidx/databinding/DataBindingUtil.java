// Stands in for the data-binding runtime's DataBindingUtil (androidx.databinding:databinding-runtime,
// which no registry here serves), written from its callers (BindableListAdapter,
// SessionListComponent, FriendsListWindow).
package androidx.databinding;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates layouts together with their bindings, and finds the binding of an inflated root.
 *
 * <p>Which binding class belongs to which layout is the app's knowledge: it is asked of
 * {@code androidx.databinding.DataBinderMapperImpl}, a {@link DataBinderMapper} that the app
 * supplies, loaded by name on first use. Without it, {@link #inflate} still inflates the layout
 * but returns null.
 */
public class DataBindingUtil {

    private static final String TAG = "DataBindingUtil";
    private static final String MAPPER_CLASS = "androidx.databinding.DataBinderMapperImpl";

    private static DataBinderMapper mapper;
    private static boolean mapperLoaded;

    private DataBindingUtil() {
    }

    /**
     * Inflates {@code layoutId} into {@code parent} (attached to it or not) and returns the
     * layout's binding, or null if the layout has none.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, null);
    }

    /** As {@link #inflate(LayoutInflater, int, ViewGroup, boolean)}, with a component. */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean attach = parent != null && attachToParent;
        int childrenBefore = attach ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attach) {
            // inflate returned the parent: the layout's root is the child it just added.
            int added = parent.getChildCount() - childrenBefore;
            // A layout with several roots gives null here; the real DataBindingUtil binds all the
            // roots it added to the parent together.
            if (added != 1) {
                Log.e(TAG, "layout " + Integer.toHexString(layoutId) + " added " + added
                        + " views to its parent; only single-root layouts can be bound");
                return null;
            }
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /** The binding made for this root view, or null if it has none. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent,
            View root, int layoutId) {
        DataBinderMapper binderMapper = getMapper();
        if (binderMapper == null) {
            return null;
        }
        return (T) binderMapper.getDataBinder(bindingComponent, root, layoutId);
    }

    private static synchronized DataBinderMapper getMapper() {
        if (!mapperLoaded) {
            mapperLoaded = true;
            try {
                Class<?> mapperClass = Class.forName(MAPPER_CLASS);
                mapper = (DataBinderMapper) mapperClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Log.e(TAG, MAPPER_CLASS + " is missing: layouts are inflated without bindings");
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "cannot build " + MAPPER_CLASS, e);
            }
        }
        return mapper;
    }
}
