// Stands in for the data-binding runtime's ObservableBoolean (androidx.databinding:databinding-runtime,
// which no registry here serves), written from its callers in the view models and adapters.
package androidx.databinding;

/**
 * One observable boolean: {@link #set} tells the listeners (property id 0) when the value changes.
 */
public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    /** Stores the value and, if it differs from the current one, notifies the listeners. */
    public void set(boolean value) {
        if (value == this.value) {
            return;
        }
        this.value = value;
        notifyChange();
    }
}
