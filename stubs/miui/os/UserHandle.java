// Stand-in for the maker's UserHandle.
package miui.os;

public class UserHandle {

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
