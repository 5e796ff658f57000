// Stands in for the data-binding runtime's DataBindingComponent (androidx.databinding:databinding-runtime,
// which no registry here serves), written from its callers: the bindings only pass it along.
package androidx.databinding;

/**
 * Holder of binding-adapter instances. The data-binding compiler would generate getters here for
 * instance adapters; the app's bindings use static adapters only, so it has no members.
 */
public interface DataBindingComponent {
}
