package support;

/**
 * The display mode a preference row was inflated with (0 for the plain row).
 */
public interface ItemFlags {
    int getMode();
}
