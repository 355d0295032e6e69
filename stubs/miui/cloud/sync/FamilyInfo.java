// Stand-in for the maker's family (shared storage plan) info.
package miui.cloud.sync;

public class FamilyInfo {
    private final boolean mInFamily;

    public FamilyInfo(boolean inFamily) {
        mInFamily = inFamily;
    }

    public boolean isInFamily() {
        return mInFamily;
    }
}
