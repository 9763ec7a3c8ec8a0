// Stand-in under an invented name for the listener a sqflite worker thread is started with.
package workers;

public interface WorkerListener {
}
