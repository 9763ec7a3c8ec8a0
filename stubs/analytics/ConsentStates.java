// Stand-in under an invented name for the consent code decoder: an unknown code is UNINITIALIZED.
package analytics;

public final class ConsentStates {
    private ConsentStates() {
    }

    public static ConsentState fromCode(char code) {
        for (ConsentState state : ConsentState.values()) {
            if (state.code == code) {
                return state;
            }
        }
        return ConsentState.UNINITIALIZED;
    }
}
