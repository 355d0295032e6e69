// Stand-in for the MiPush SDK's internal job type, Jobs.Job: a job is a Runnable with an id.
package d.g.c.a.d;

public class Jobs {
    public static abstract class Job implements Runnable {
        // Job id
        public abstract int getJobId();
    }
}
