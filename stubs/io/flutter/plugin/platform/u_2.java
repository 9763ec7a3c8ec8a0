// Stand-in under an obfuscated name for a Flutter platform-view helper whose e(flag) switches a
// setting; it keeps the last value given.
package io.flutter.plugin.platform;

public class u_2 {
    public Boolean enabled;

    public void e(boolean enabled) {
        this.enabled = enabled;
    }
}
