// Stand-in under an obfuscated name for an activity's own activity-result registry.
package e;

public class k_2 extends g.h_2 {
}
