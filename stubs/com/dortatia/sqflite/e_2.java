// Stand-in under an obfuscated name for sqflite's database: c is its id, f its queue of waiting
// tasks, and while l is set the queue is not run.
package com.dortatia.sqflite;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    public final int c;
    public final List<Object> f = new ArrayList<>();
    public Object l;

    public e_2() {
        this(0);
    }

    public e_2(int id) {
        this.c = id;
    }
}
