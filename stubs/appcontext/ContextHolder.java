// Stand-in for an invented holder of an application context.
package appcontext;

import modules.ValueHolder;

public class ContextHolder extends ValueHolder {
}
