// Stand-in under an obfuscated name for a camera's exposure state: c is the exposure compensation
// index, guarded by the lock a.
package u;

public final class i0_2 {
    public final Object a = new Object();
    public int c;
}
