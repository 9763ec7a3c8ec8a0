// Stand-in under an obfuscated name for a Flutter render surface's renderer attachment.
package io.flutter.embedding.android;

import io.flutter.embedding.engine.renderer.k_2;

public interface M_2 {
    void setRenderer(k_2 renderer);

    void detach();
}
