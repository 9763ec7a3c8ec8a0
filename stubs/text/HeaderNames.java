// Stand-in for an invented header name helper: a name matching a known header regardless of
// case takes that header's spelling; other names stay as they are.
package text;

public final class HeaderNames {
    private static final String[] KNOWN = {"CSeq", "Host", "Range", "Session", "User-Agent"};

    private HeaderNames() {
    }

    public static String normalize(String name) {
        for (String known : KNOWN) {
            if (known.equalsIgnoreCase(name)) {
                return known;
            }
        }
        return name;
    }
}
