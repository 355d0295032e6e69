package preference;

/**
 * How a preference row presents itself in a list: whether a tap acts on it and whether it is a
 * static item that only shows a value.
 */
public interface ItemCallback {
    boolean isClickable();

    boolean isStaticItem();
}
