// Stand-in under an obfuscated name for sqflite's database: f is its queue of waiting tasks, and
// while l is set the queue is not run.
package com.dortatia.sqflite;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    public final List<Object> f = new ArrayList<>();
    public Object l;
}
