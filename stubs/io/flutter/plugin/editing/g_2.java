// Stand-in under an obfuscated name for Flutter's listenable editing state: the current state and the
// text input plugins listening to it.
package io.flutter.plugin.editing;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import textinput.EditingState;

public final class g_2 {
    public EditingState state;
    public final List<l_2> listeners = new ArrayList<>();

    public g_2(EditingState state, View view) {
        this.state = state;
    }

    public void a(l_2 listener) {
        listeners.add(listener);
    }

    public void e(l_2 listener) {
        listeners.remove(listener);
    }

    public void f(EditingState newState) {
        state = newState;
    }
}
