// Stand-in under an obfuscated name for the google_maps plugin's ground overlay sink: each setter names
// one option.
package io.flutter.plugins.googlemaps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface u_2 {
    void a(float zIndex);

    void c(float anchorU, float anchorV);

    void g(float transparency);

    void i(BitmapDescriptor image);

    void j(LatLngBounds bounds);

    void m(float bearing);

    void o(boolean clickable);

    void p(LatLng location, Float width, Float height);

    void setVisible(boolean visible);
}
