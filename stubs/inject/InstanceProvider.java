// Stand-in for an invented provider of instances.
package inject;

public interface InstanceProvider {
    Object get();
}
