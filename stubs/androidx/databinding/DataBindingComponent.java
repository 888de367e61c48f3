package androidx.databinding;

/**
 * Stand-in (stubs/) for the data binding runtime's DataBindingComponent, which no registry
 * reached here serves. This app binds no adapters, so it has no members.
 */
public interface DataBindingComponent {
}
