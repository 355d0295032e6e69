// Stand-in for the maker's check helpers.
package checks;

import java.util.Objects;

public class NullChecks {
    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }
}
