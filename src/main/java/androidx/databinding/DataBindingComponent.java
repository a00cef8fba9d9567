package androidx.databinding;

/**
 * The component handed to bindings for binding adapters that need an instance. No layout of this
 * app binds such an adapter, so it declares no getters.
 */
public interface DataBindingComponent {
}
