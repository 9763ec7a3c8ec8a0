// Stand-in for an invented database snapshot node.
package snapshot;

public class TreeNode {
}
