// Stand-in under an obfuscated name for sqflite's open database; c is its id.
package com.dortatia.sqflite;

public class e_2 {
    public final int c;

    public e_2(int id) {
        this.c = id;
    }
}
