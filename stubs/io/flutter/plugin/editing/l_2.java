// Stand-in under an obfuscated name for Flutter's text input plugin: its view, input method manager,
// input target, configuration, editing state and restart flag. d and e keep the view's autofill in
// step with the client.
package io.flutter.plugin.editing;

import android.graphics.Rect;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import data.TargetRecord;
import textinput.EditingState;
import textinput.InputConfiguration;

public class l_2 {
    public final View a;
    public final InputMethodManager b;
    public TargetRecord e;
    public InputConfiguration f;
    public g_2 h;
    public boolean i;
    public Object j;
    public Rect m;
    public EditingState o;
    public boolean p;

    public l_2(View view) {
        this.a = view;
        this.b = view.getContext().getSystemService(InputMethodManager.class);
        this.h = new g_2(null, view);
    }

    /** The view leaves autofill before another client takes it. */
    public void d() {
        AutofillManager autofill = a.getContext().getSystemService(AutofillManager.class);
        if (autofill != null) {
            autofill.notifyViewExited(a);
        }
    }

    /** The view takes part in autofill only when the configuration carries autofill data. */
    public void e(InputConfiguration configuration) {
        a.setImportantForAutofill(configuration.autofill != null
                ? View.IMPORTANT_FOR_AUTOFILL_YES : View.IMPORTANT_FOR_AUTOFILL_NO);
    }
}
