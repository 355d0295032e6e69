// Stand-in for the maker's file transfer library's settings: whether uploaded content is
// encrypted on the phone. The library's encryption is not rebuilt, so it stays off.
package settings;

public class EncryptSettings {
    private static final EncryptSettings INSTANCE = new EncryptSettings();

    public static EncryptSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEncryptEnabled() {
        return false;
    }
}
