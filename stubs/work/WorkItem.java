// Stand-in under an invented name for a unit of queued work: execute runs it.
package work;

public final class WorkItem {
    private final Runnable work;

    public WorkItem(Runnable work) {
        this.work = work;
    }

    public void execute() {
        work.run();
    }
}
