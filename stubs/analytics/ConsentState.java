// Stand-in under an invented name for the analytics consent states, each with its one-character code.
package analytics;

public enum ConsentState {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1');

    final char code;

    ConsentState(char code) {
        this.code = code;
    }
}
