// Stand-in under an invented name for a text input client's autofill data: its editing state.
package helpers;

public class AutofillInfo {
    public final Object editState;

    public AutofillInfo(Object editState) {
        this.editState = editState;
    }
}
