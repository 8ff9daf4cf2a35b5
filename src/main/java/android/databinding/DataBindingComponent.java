package android.databinding;

/**
 * The component the bindings' constructors take. No layout here uses an instance binding adapter,
 * so it declares nothing.
 */
public interface DataBindingComponent {
}
