// Stand-in under an obfuscated name for Flutter's renderer (an engine renderer).
package io.flutter.embedding.engine.renderer;

public interface k_2 {
}
