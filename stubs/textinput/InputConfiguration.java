// Stand-in under an invented name for a text input client's configuration.
package textinput;

import helpers.AutofillInfo;

public class InputConfiguration {
    public final AutofillInfo autofill;

    public InputConfiguration(AutofillInfo autofill) {
        this.autofill = autofill;
    }
}
