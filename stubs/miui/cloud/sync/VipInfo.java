// Stand-in for the maker's VIP (membership) info: its display name and level.
package miui.cloud.sync;

public class VipInfo {
    public final String vipName;
    public final String level;

    public VipInfo(String vipName, String level) {
        this.vipName = vipName;
        this.level = level;
    }

    @Override
    public String toString() {
        return "VipInfo{vipName=" + vipName + ", level=" + level + "}";
    }
}
