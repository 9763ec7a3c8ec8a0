// Stand-in under an obfuscated name for a shared source of int values: a hands out successive ints.
package v8;

import java.util.concurrent.atomic.AtomicInteger;

public final class d_2 {
    public static final d_2 a = new d_2();

    private final AtomicInteger next = new AtomicInteger();

    private d_2() {
    }

    public int a() {
        return next.getAndIncrement();
    }
}
