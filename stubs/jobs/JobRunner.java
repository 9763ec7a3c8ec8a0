// Stand-in under an invented name for a job runner: holds the task runner its steps go to.
package jobs;

public final class JobRunner {
    public final Object taskRunner;

    public JobRunner(Object taskRunner) {
        this.taskRunner = taskRunner;
    }
}
