/*
 * Value object pairing a short with a long; equality and hashing use both fields together, so it
 * can serve as a map key.
 */
package velvator.format;

import java.util.Objects;

public class KeyIdentifier {
    public final short shortPart;
    public final long longPart;

    public KeyIdentifier(short shortPart, long longPart) {
        this.shortPart = shortPart;
        this.longPart = longPart;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because exact classes are compared, a subclass instance is never equal to a
        // KeyIdentifier.
        if (obj == null || KeyIdentifier.class != obj.getClass()) {
            return false;
        }
        final KeyIdentifier other = (KeyIdentifier) obj;
        return this.shortPart == other.shortPart && this.longPart == other.longPart;
    }

    @Override
    public int hashCode() {
        return Objects.hash(shortPart, longPart);
    }
}
