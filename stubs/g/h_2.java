// Stand-in under an obfuscated name for an activity-result registry: a maps request codes to keys,
// d lists the launched keys still waiting for a result, e holds each key's callback, f parks the
// results that came with no callback, g the parked results already parsed. a(...) delivers a
// result code and data to the key's callback, or parks them.
package g;

import android.app.Instrumentation;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class h_2 {
    public final Map<Integer, String> a = new HashMap<>();
    public final ArrayList<String> d = new ArrayList<>();
    public final Map<String, e_2> e = new HashMap<>();
    public final Map<String, Object> f = new HashMap<>();
    public final Map<String, Object> g = new HashMap<>();

    /** Returns false when no key was registered for the request code. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        String key = a.get(requestCode);
        if (key == null) {
            return false;
        }
        Object result = new Instrumentation.ActivityResult(resultCode, data);
        e_2 ref = e.get(key);
        if (ref == null || ref.a == null) {
            g.remove(key);
            f.put(key, result);
        } else if (d.remove(key)) {
            ref.a.a(result);
        }
        return true;
    }
}
