// Stand-in under an invented name for Kotlin's compiled no-argument function type, so a class
// implementing it stands where the app passes a () -> T lambda.
package callables;

import kotlin.jvm.functions.Function0;

public interface NullaryFunction extends Function0<Object> {
    @Override
    Object invoke();
}
