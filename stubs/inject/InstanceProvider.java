// Stand-in under an invented name for a provider of instances.
package inject;

public interface InstanceProvider {
    Object get();
}
