package support;

/**
 * Whether a preference row starts in its checked (separated) style.
 */
public interface ItemDefaults {
    boolean isDefaultChecked();
}
