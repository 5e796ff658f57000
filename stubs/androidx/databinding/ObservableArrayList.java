// Stands in for the data-binding runtime's ObservableArrayList (androidx.databinding:databinding-runtime,
// which no registry here serves), written from its callers (BindableListAdapter, FriendListViewModel).
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * An {@link ArrayList} that tells its {@link ObservableList.OnListChangedCallback}s of every change:
 * inserted and removed ranges, a changed item, or (for bulk edits) the whole list.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {

    private static final int CHANGED = 0;
    private static final int RANGE_CHANGED = 1;
    private static final int RANGE_INSERTED = 2;
    private static final int RANGE_REMOVED = 3;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final CallbackRegistry.NotifierCallback<OnListChangedCallback, ObservableList, int[]> NOTIFIER =
            new CallbackRegistry.NotifierCallback<OnListChangedCallback, ObservableList, int[]>() {
                @Override
                public void onNotifyCallback(OnListChangedCallback callback, ObservableList sender,
                        int event, int[] range) {
                    switch (event) {
                        case RANGE_CHANGED:
                            callback.onItemRangeChanged(sender, range[0], range[1]);
                            break;
                        case RANGE_INSERTED:
                            callback.onItemRangeInserted(sender, range[0], range[1]);
                            break;
                        case RANGE_REMOVED:
                            callback.onItemRangeRemoved(sender, range[0], range[1]);
                            break;
                        default:
                            callback.onChanged(sender);
                            break;
                    }
                }
            };

    @SuppressWarnings("rawtypes")
    private transient CallbackRegistry<OnListChangedCallback, ObservableList, int[]> listeners;

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        synchronized (this) {
            if (listeners == null) {
                listeners = new CallbackRegistry<>(NOTIFIER);
            }
        }
        listeners.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notify(RANGE_INSERTED, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notify(RANGE_INSERTED, index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int start = size();
        boolean added = super.addAll(collection);
        if (added) {
            notify(RANGE_INSERTED, start, size() - start);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        int before = size();
        boolean added = super.addAll(index, collection);
        if (added) {
            notify(RANGE_INSERTED, index, size() - before);
        }
        return added;
    }

    @Override
    public void clear() {
        int count = size();
        super.clear();
        if (count != 0) {
            notify(RANGE_REMOVED, 0, count);
        }
    }

    @Override
    public T remove(int index) {
        T removed = super.remove(index);
        notify(RANGE_REMOVED, index, 1);
        return removed;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public T set(int index, T object) {
        T previous = super.set(index, object);
        notify(RANGE_CHANGED, index, 1);
        return previous;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        if (toIndex > fromIndex) {
            notify(RANGE_REMOVED, fromIndex, toIndex - fromIndex);
        }
    }

    // Bulk edits that ArrayList does without going through the methods above: report the whole
    // list as changed.

    @Override
    public boolean removeAll(Collection<?> collection) {
        return changedIf(super.removeAll(collection));
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return changedIf(super.retainAll(collection));
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        return changedIf(super.removeIf(filter));
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator) {
        super.replaceAll(operator);
        changedIf(!isEmpty());
    }

    @Override
    public void sort(Comparator<? super T> comparator) {
        super.sort(comparator);
        changedIf(size() > 1);
    }

    /**
     * The androidx ObservableArrayList does not override removeAll, retainAll, removeIf,
     * replaceAll or sort, so those edits notify no listener there. This stub sends onChanged for
     * each of them: when the call reports a change, and for replaceAll and sort whenever the list
     * is long enough, even if no item actually moved or changed.
     */
    private boolean changedIf(boolean changed) {
        if (changed) {
            notify(CHANGED, 0, 0);
        }
        return changed;
    }

    private void notify(int event, int start, int count) {
        if (listeners != null) {
            listeners.notifyCallbacks(this, event, new int[] {start, count});
        }
    }
}
