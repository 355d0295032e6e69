package com.miui.cloudservice.sharing.model;

import java.util.Comparator;

/**
 * Puts organizers first; any two non-organizers compare equal.
 */
class OrganizerFirstComparator implements Comparator<FamilyMember> {
    final FamilyGroup owner;
    OrganizerFirstComparator(FamilyGroup owner) {
        this.owner = owner;
    }

    @Override
    public int compare(FamilyMember lhs, FamilyMember rhs) {
        // Two members of the same kind compare equal, which keeps the Comparator contract.
        if (lhs.isOrganizer() == rhs.isOrganizer()) {
            return 0;
        }
        if (lhs.isOrganizer()) {
            return -1;
        }
        if (rhs.isOrganizer()) {
            return 1;
        }
        return 0;
    }
}
