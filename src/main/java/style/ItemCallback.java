package style;

/**
 * How a preference row is drawn in its list: whether it stands out from the rows around it and
 * whether it takes the list's item background.
 */
public interface ItemCallback {
    boolean isEmphasized();

    boolean useItemBackground();
}
