// Stand-in for an invented database path: a list of key segments.
package database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NodePath {
    private final List<String> segments;

    public NodePath(String... segments) {
        this.segments = Arrays.asList(segments);
    }

    public NodePath child(NodePath path) {
        List<String> joined = new ArrayList<>(segments);
        joined.addAll(path.segments);
        return new NodePath(joined.toArray(new String[0]));
    }

    @Override
    public String toString() {
        return "/" + String.join("/", segments);
    }
}
