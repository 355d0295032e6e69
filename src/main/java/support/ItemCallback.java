package support;

/**
 * How a preference row takes part in its list: whether it shows and whether it can be selected.
 */
public interface ItemCallback {
    boolean isItemVisible();

    boolean isItemSelectable();
}
