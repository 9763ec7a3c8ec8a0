// Stand-in under an invented name for a scheduled job: runJob runs it.
package scheduling;

public final class ScheduledJob {
    private final Runnable job;

    public ScheduledJob(Runnable job) {
        this.job = job;
    }

    public void runJob() {
        job.run();
    }
}
