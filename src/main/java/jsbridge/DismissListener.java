package jsbridge;

/**
 * Asked to close the page, e.g. when a dialog over it goes away.
 */
public interface DismissListener {
    void onDismissRequested();
}
