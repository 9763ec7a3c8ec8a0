// Stand-in under an obfuscated name for Flutter's text input target kinds.
package io.flutter.plugin.editing;

public enum k_2 {
    FRAMEWORK_CLIENT,
    VIRTUAL_DISPLAY_PLATFORM_VIEW,
    PHYSICAL_DISPLAY_PLATFORM_VIEW
}
