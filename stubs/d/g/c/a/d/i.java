// Stand-in for the MiPush SDK's internal job type (obfuscated): a job is a Runnable with an id.
package d.g.c.a.d;

public class i {
    public static abstract class a_2 implements Runnable {
        // Job id
        public abstract int a();
    }
}
