// Stand-in under an obfuscated name for an activity-result callback.
package g;

public interface b_2 {
    void a(Object result);
}
