// Stand-in under an invented name for a media crypto configuration.
package crypto;

public interface CryptoConfig {
}
