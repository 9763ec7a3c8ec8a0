// Stand-in for an invented visitor of database tree nodes.
package tree;

import database.NodePath;

public interface TreeVisitor {
    Object intercept(NodePath path, Object message, Object callback);
}
