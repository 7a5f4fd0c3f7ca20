package android.databinding;

/**
 * The app's binding adapters; it has none, so the generated-code contract is an empty interface.
 */
public interface DataBindingComponent {
}
