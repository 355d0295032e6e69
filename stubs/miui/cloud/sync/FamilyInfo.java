// Stand-in for the maker's family (shared storage plan) info.
package miui.cloud.sync;

public class FamilyInfo {
    private final boolean mInFamily;

    public FamilyInfo(boolean inFamily) {
        mInFamily = inFamily;
    }

    private String mRole;
    private String mStatus;

    /** The account's role in its family plan ("Organizer", "Sharer") and its sharing status ("Sharing", ...). */
    public FamilyInfo(String role, String status) {
        mInFamily = true;
        mRole = role;
        mStatus = status;
    }

    public String getRole() {
        return mRole;
    }

    public String getStatus() {
        return mStatus;
    }

    public boolean isInFamily() {
        return mInFamily;
    }
}
