// Stand-in under an obfuscated name for an event sent to each subscriber of a subscription set.
package Z0;

public interface g_2 {
    void invoke(Object subscriber);
}
