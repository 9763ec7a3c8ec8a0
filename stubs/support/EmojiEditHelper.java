// Stand-in under an invented name for an edit text's emoji helper holder.
package support;

import android.widget.EditText;

import helpers.EmojiEditTextHelper;

public class EmojiEditHelper {
    public final Object helper;

    public EmojiEditHelper(EditText view) {
        this.helper = new EmojiEditTextHelper(view);
    }
}
