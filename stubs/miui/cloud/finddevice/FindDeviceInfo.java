// Stand-in for the maker's find-device info (status and find-device id).
package miui.cloud.finddevice;

public class FindDeviceInfo {
    public final boolean isOpen;
    public final String fid;

    public FindDeviceInfo(boolean isOpen, String fid) {
        this.isOpen = isOpen;
        this.fid = fid;
    }
}
