// Stand-in under an invented name for a listener interface that ResultDispatcher implements; the given
// code calls none of its methods.
package sync;

public interface PlanSyncListener {
}
