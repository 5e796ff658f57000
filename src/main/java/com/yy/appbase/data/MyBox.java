package com.yy.appbase.data;

import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The stored rows of one bean class (for one user, or global), kept in memory in insertion
 * order. Rows are the beans themselves: a bean read from the box and changed is changed in the
 * box. A row is matched by its id (given when added), then by its index (BaseDBBean.getIndex),
 * then by identity. Reads answer later on the main thread, as the app's database does, so a
 * caller's later parts are in place when the answer comes.
 */
public class MyBox<T> {
    private final List<T> rows = new ArrayList<>();
    /**
     * Ids start at 1 and only grow, so a deleted row's id is never given out again. A value of 0
     * stays free to mean a bean not yet added, and find skips id lookup for it.
     */
    private long nextId = 1;

    public interface IGetItemsCallBack<E> {
        void onLoaded(ArrayList<E> items);
    }

    public void getAll(IGetItemsCallBack<? super T> callBack) {
        ArrayList<T> copy;
        // The snapshot is taken under the lock, so later adds or deletes do not change the
        // delivered list. The beans in it are still the box's own.
        synchronized (this) {
            copy = new ArrayList<>(rows);
        }
        deliver(callBack, copy);
    }

    /** The rows whose index equals index (numbers compare by value). */
    public void getItemByIndex(Object index, IGetItemsCallBack<? super T> callBack) {
        ArrayList<T> found = new ArrayList<>();
        synchronized (this) {
            for (T row : rows) {
                // A null index matches nothing, since sameIndex is false for null.
                if (sameIndex(indexOf(row), index)) {
                    found.add(row);
                }
            }
        }
        deliver(callBack, found);
    }

    public synchronized void addItem(T item) {
        if (item == null) {
            return;
        }
        // Every add gives a fresh id, even to a bean that already had one. Adding the same bean
        // twice makes two rows of one object, and both show the newer id.
        if (item instanceof BaseDBBean) {
            ((BaseDBBean) item).setId(nextId++);
        }
        rows.add(item);
    }

    /**
     * The whole batch is added under one lock, so no reader sees only part of it.
     */
    public synchronized void addItems(Collection<? extends T> items) {
        if (items != null) {
            for (T item : items) {
                addItem(item);
            }
        }
    }

    /**
     * Replaces the matching row with item; when none matches, item is added if insertIfMissing.
     */
    public synchronized void updateItem(T item, boolean insertIfMissing) {
        if (item == null) {
            return;
        }
        int at = find(item);
        if (at >= 0) {
            T old = rows.get(at);
            // A different bean that matches takes over the old row's id, so later lookups by id
            // still find this row.
            if (old != item && item instanceof BaseDBBean && old instanceof BaseDBBean) {
                ((BaseDBBean) item).setId(((BaseDBBean) old).getId());
            }
            rows.set(at, item);
        } else if (insertIfMissing) {
            addItem(item);
        }
    }

    public synchronized void updateItems(Collection<? extends T> items, boolean insertIfMissing) {
        if (items != null) {
            for (T item : items) {
                updateItem(item, insertIfMissing);
            }
        }
    }

    public synchronized void deleteItem(T item) {
        int at = item == null ? -1 : find(item);
        if (at >= 0) {
            rows.remove(at);
        }
    }

    public synchronized void deleteItems(Collection<? extends T> items) {
        if (items != null) {
            for (T item : items) {
                deleteItem(item);
            }
        }
    }

    /** Removes every row whose index is one of indexes. */
    public synchronized void deleteByIndexs(Collection<?> indexes) {
        // Null or empty indexes remove nothing.
        if (indexes == null || indexes.isEmpty()) {
            return;
        }
        // Removal goes through the iterator; calling rows.remove inside this loop would throw
        // ConcurrentModificationException.
        Iterator<T> it = rows.iterator();
        while (it.hasNext()) {
            Object index = indexOf(it.next());
            for (Object wanted : indexes) {
                if (sameIndex(index, wanted)) {
                    it.remove();
                    // The break ends the check for this row once it is removed, even if several
                    // wanted indexes match it.
                    break;
                }
            }
        }
    }

    /**
     * Match order is a positive id first, then the same index or the same object. An id that
     * matches no row, such as a deleted row's or one from another box, falls through to the index.
     */
    private int find(T item) {
        long id = item instanceof BaseDBBean ? ((BaseDBBean) item).getId() : 0;
        if (id > 0) {
            for (int i = 0; i < rows.size(); i++) {
                T row = rows.get(i);
                if (row instanceof BaseDBBean && ((BaseDBBean) row).getId() == id) {
                    return i;
                }
            }
        }
        Object index = indexOf(item);
        for (int i = 0; i < rows.size(); i++) {
            T row = rows.get(i);
            // row == item finds beans with no index, such as those keeping getIndex's null.
            if (row == item || (index != null && sameIndex(indexOf(row), index))) {
                return i;
            }
        }
        return -1;
    }

    private static Object indexOf(Object row) {
        return row instanceof BaseDBBean ? ((BaseDBBean) row).getIndex() : null;
    }

    private static boolean sameIndex(Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare as longs, so Integer 5 and Long 5 match. A Double is truncated, so
            // 5.7 matches 5.
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        // Other keys use equals, so String session ids match by content.
        return a.equals(b);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(IGetItemsCallBack<? super T> callBack, ArrayList<T> items) {
        if (callBack != null) {
            // The answer is posted even for an empty list, so a non-null callback always hears
            // back once, on the main thread.
            YYTaskExecutor.postToMainThread(() -> ((IGetItemsCallBack<T>) callBack).onLoaded(items));
        }
    }
}
