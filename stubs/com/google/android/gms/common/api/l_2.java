// Stand-in under an obfuscated name for Play services' GoogleApi: the base of an api client bound to
// an activity.
package com.google.android.gms.common.api;

import android.app.Activity;

public class l_2 {
    public l_2(Activity activity, i_2 api, e_2 options, com.google.android.gms.common.api.internal.a_2 exceptionMapper) {
    }
}
