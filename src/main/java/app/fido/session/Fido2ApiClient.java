/*
 * Subclass of l_2 whose static block builds the shared i_2 descriptor named "Fido.FIDO2_API" from
 * a zzo and a fresh h_2 key. The constructor passes all four arguments unchanged to l_2.
 */
package app.fido.session;

import android.app.Activity;

import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.api.h_2;
import com.google.android.gms.common.api.i_2;
import com.google.android.gms.common.api.l_2;
import com.google.android.gms.internal.fido.zzo;

public final class Fido2ApiClient extends l_2 {
  public static final i_2 fido2Api;

  static {
    h_2 clientKey = new h_2();
    fido2Api = new i_2("Fido.FIDO2_API", new zzo(), clientKey);
  }

  public Fido2ApiClient(Activity activity, i_2 api, e_2 options, com.google.android.gms.common.api.internal.a_2 exceptionMapper) {
    super(activity, api, options, exceptionMapper);
  }
}
