// Stand-in under an invented name for the emoji helper of an edit text, with its text watcher.
package helpers;

import android.widget.EditText;

import emoji.EmojiTextWatcher;

public class EmojiEditTextHelper {
    public final Object textWatcher;

    public EmojiEditTextHelper(EditText editText) {
        this.textWatcher = new EmojiTextWatcher(editText);
    }
}
