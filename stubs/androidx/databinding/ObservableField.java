// Stands in for the data-binding runtime's ObservableField (androidx.databinding:databinding-runtime,
// which no registry here serves), written from its callers in the view models.
package androidx.databinding;

/**
 * One observable value: {@link #set} tells the listeners (property id 0) when the value changes.
 */
public class ObservableField<T> extends BaseObservable {

    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /** Stores the value and, if it differs from the current one, notifies the listeners. */
    public void set(T value) {
        // Unlike the real ObservableField, which compares by reference only, an equal but distinct
        // value here notifies nobody.
        if (value == this.value || (value != null && value.equals(this.value))) {
            return;
        }
        this.value = value;
        notifyChange();
    }
}
