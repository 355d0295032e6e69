/*
 * Orders family members so that organizers come before other members and every other pair compares
 * equal. A stable sort therefore keeps the original order among non-organizers.
 */
package com.miui.cloudservice.sharing.model;

import java.util.Comparator;

class OrganizerFirstComparator implements Comparator<FamilyMember> {
    final FamilyGroup owner;
    OrganizerFirstComparator(FamilyGroup owner) {
        this.owner = owner;
    }

    @Override
    public int compare(FamilyMember lhs, FamilyMember rhs) {
        if (lhs.isOrganizer()) {
            return -1;
        }
        if (rhs.isOrganizer()) {
            return 1;
        }
        return 0;
    }
}
