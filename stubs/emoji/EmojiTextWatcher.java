// Stand-in under an invented name for the emoji text watcher of an edit text: whether it is enabled and
// the init callback it waits with.
package emoji;

import android.widget.EditText;

import emojicompat.EmojiRegistry;

public class EmojiTextWatcher {
    public final EditText editText;
    public boolean enabled = true;
    public EmojiInitCallback initCallback;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** Re-sets the text once emoji data has loaded, so it is processed again; before that nothing is done. */
    public static void processText(EditText editText, int loadState) {
        if (editText != null && loadState == EmojiRegistry.LOAD_STATE_LOADED) {
            editText.setText(editText.getText());
        }
    }
}
