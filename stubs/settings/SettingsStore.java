// Stand-in for an invented settings store.
package settings;

public class SettingsStore {
}
