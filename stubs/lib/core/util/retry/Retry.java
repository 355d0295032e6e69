// Stand-in for the maker's retry helper lib.core.util.retry.Retry: a task that is tried again while it throws RetryException.
package lib.core.util.retry;

public class Retry {
    public interface Task<T> {
        T fetch(long timeout, long retries) throws RetryException;
    }

    public static class RetryException extends Exception {
    }
}
