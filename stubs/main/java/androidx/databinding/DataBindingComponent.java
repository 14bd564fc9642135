// Stand-in for the androidx.databinding runtime (not served at any version tried): the component that the
// binding-adapter layer hands to the bindings. The project declares no instance adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
