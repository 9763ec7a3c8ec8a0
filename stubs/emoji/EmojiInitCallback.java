// Stand-in under an invented name for a callback waiting for emoji data to load.
package emoji;

public interface EmojiInitCallback {
}
