// Stands in for the data-binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime,
// which no registry here serves), written from its callers: the generated-style bindings in
// com.yy.im.binding and the adapters and windows that inflate them.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Base of every binding: holds the root view, watches the observables the binding registers in
 * its local-field slots, and runs {@link #executeBindings()} on the main thread when something
 * changed.
 *
 * <p>A subclass keeps its own dirty flags. It marks them in its setters and in
 * {@link #onFieldChange}, reports them through {@link #hasPendingBindings()}, and reads and clears
 * them in {@link #executeBindings()}.
 */
public abstract class ViewDataBinding extends BaseObservable {

    /**
     * The view-tag key under which {@link #setRootTag} stores the binding on its root. View.setTag
     * takes any key whose top byte (the package id) is 2 or more; aapt gives the app 0x7f and the
     * framework 0x01, so a key in package 0x7e can't meet one of the app's own tag keys.
     */
    static final int BINDING_TAG_KEY = 0x7e0d0b01;

    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout";

    private final DataBindingComponent bindingComponent;
    private final View root;
    /** One slot for each observable the binding watches, indexed by local field id. */
    private final PropertyListener[] localFieldObservers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                pendingRebind = false;
            }
            // The real ViewDataBinding waits until a detached root is attached again before
            // binding; this stub binds at once, attached or not.
            executePendingBindings();
        }
    };
    /** True while a rebind is posted and has not run yet, so that it is posted only once. */
    private boolean pendingRebind;
    private boolean executingPendingBindings;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent;
        this.root = root;
        this.localFieldObservers = new PropertyListener[localFieldCount];
    }

    /** The form the abstract binding bases use: the component arrives untyped. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this(asComponent(bindingComponent), root, localFieldCount);
    }

    private static DataBindingComponent asComponent(Object bindingComponent) {
        if (bindingComponent != null && !(bindingComponent instanceof DataBindingComponent)) {
            throw new IllegalArgumentException(
                    "not a DataBindingComponent: " + bindingComponent.getClass().getName());
        }
        return (DataBindingComponent) bindingComponent;
    }

    /** The outermost view of the bound layout. */
    public View getRoot() {
        return root;
    }

    /** Marks everything dirty and asks for a rebind. */
    public abstract void invalidateAll();

    /** Whether some change has not been written to the views yet. */
    public abstract boolean hasPendingBindings();

    /**
     * Sets the variable with this BR-like id; returns false if the layout has no such variable.
     */
    public abstract boolean setVariable(int variableId, Object value);

    /**
     * Called when an observable in slot {@code localFieldId} reports a change of property
     * {@code fieldId}; returns true if that needs the views rebound.
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Writes the dirty values to the views. Runs on the main thread. */
    protected abstract void executeBindings();

    /**
     * Runs {@link #executeBindings()} now if something is pending. Called again from inside a
     * bind, it defers to a new rebind instead of nesting.
     */
    public void executePendingBindings() {
        if (executingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            executingPendingBindings = false;
        }
    }

    /**
     * Posts {@link #executePendingBindings()} to the main looper unless a post is already
     * waiting. Safe from any thread.
     */
    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // The real ViewDataBinding schedules the rebind for the next frame through Choreographer;
        // this stub posts it straight to the main looper.
        mainHandler.post(rebindRunnable);
    }

    /**
     * Watches {@code observable} in slot {@code localFieldId}, replacing whatever the slot watched
     * before; null just empties the slot. Returns true if the slot changed.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        PropertyListener current = localFieldObservers[localFieldId];
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        if (current != null && current.target == observable) {
            return false;
        }
        unregisterFrom(localFieldId);
        PropertyListener listener = new PropertyListener(this, localFieldId, observable);
        localFieldObservers[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
        return true;
    }

    private boolean unregisterFrom(int localFieldId) {
        PropertyListener listener = localFieldObservers[localFieldId];
        if (listener == null) {
            return false;
        }
        localFieldObservers[localFieldId] = null;
        listener.target.removeOnPropertyChangedCallback(listener);
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    /** Stores this binding on its root view, where {@link DataBindingUtil#getBinding} finds it. */
    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    /** The binding stored on this view by {@link #setRootTag}, or null. */
    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object binding = view.getTag(BINDING_TAG_KEY);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    /**
     * Finds the views of a bound layout, one slot each, by walking the tree under {@code root}:
     * <ul>
     *   <li>the root's own tag {@code "layout/<name>_<n>"} (or {@code "layout-<qualifier>/..."})
     *       puts it in slot {@code n};</li>
     *   <li>a tag {@code "binding_<n>"} puts a view in slot {@code n};</li>
     *   <li>an untagged view whose id is a key of {@code viewsWithIds} goes to the slot given as
     *       that key's value.</li>
     * </ul>
     * A slot keeps the first view found. The walk does not go into a view that already carries
     * a binding. Included layouts are not supported; every caller passes null for them.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (includes != null) {
            // The real runtime binds included layouts; this stub throws for any non-null includes.
            throw new UnsupportedOperationException("included layouts are not supported");
        }
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
            boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith(LAYOUT_TAG_PREFIX)) {
            index = parseTagInt(tag, tag.lastIndexOf('_') + 1);
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            index = parseTagInt(tag, BINDING_TAG_PREFIX.length());
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /** The decimal number at {@code start} in a tag, or -1 if there is none. */
    private static int parseTagInt(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * Describes the layouts included by a bound layout. Only its type is used: every binding
     * passes null.
     */
    public static final class IncludedLayouts {
        private IncludedLayouts() {
        }
    }

    /**
     * The callback registered on a watched observable. It holds the binding weakly, so that a
     * long-lived model does not keep a dead row's binding alive; it drops itself once the binding
     * is gone.
     */
    private static final class PropertyListener extends Observable.OnPropertyChangedCallback {
        private final WeakReference<ViewDataBinding> binding;
        private final int localFieldId;
        final Observable target;

        PropertyListener(ViewDataBinding binding, int localFieldId, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) {
                target.removeOnPropertyChangedCallback(this);
                return;
            }
            if (owner.localFieldObservers[localFieldId] != this) {
                return;
            }
            owner.handleFieldChange(localFieldId, sender, propertyId);
        }
    }
}
