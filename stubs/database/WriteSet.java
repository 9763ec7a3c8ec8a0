// Stand-in for an invented immutable set of database writes: adding a write gives a new set.
package database;

import java.util.LinkedHashMap;
import java.util.Map;
import snapshot.TreeNode;

public final class WriteSet {
    public final Map<String, TreeNode> writes = new LinkedHashMap<>();

    public WriteSet addWrite(NodePath path, TreeNode node) {
        WriteSet result = new WriteSet();
        result.writes.putAll(writes);
        result.writes.put(path.toString(), node);
        return result;
    }
}
