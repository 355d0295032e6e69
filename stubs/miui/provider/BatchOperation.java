// Stand-in for the maker's batched ContentResolver operations.
package miui.provider;

public class BatchOperation {
}
