// Stand-in under an invented name for the analytics config flag names.
package analytics;

public final class ConfigFlags {
    public static final String deepLinkExpiry = "deep_link_expiry";

    private ConfigFlags() {
    }
}
