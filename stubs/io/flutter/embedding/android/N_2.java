// Stand-in under an obfuscated name for a Flutter render surface: b is its attached renderer.
package io.flutter.embedding.android;

import io.flutter.embedding.engine.renderer.k_2;

public class N_2 {
    public k_2 b;
}
