/*
 * Carries three merge flags: tablet, manual and auto merge. It can only be built through Builder.
 * Each setter only turns a flag on and none turns one off, so a new builder starts with every flag
 * false. isNone is true exactly when all three are false.
 */
package com.miui.cloudservice.merge;

import miui.os.Build;

public class MergeRequirements {
    private boolean tablet;
    private boolean manual;
    private boolean merged;

    public boolean isNone() {
        return !merged && !manual && !tablet;
    }

    private MergeRequirements() {
    }

    public boolean isTablet() {
        return tablet;
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isAutoMerge() {
        return merged;
    }

    public static class Builder {
        MergeRequirements state = new MergeRequirements();

        public Builder setTablet() {
            // Does nothing on a non-tablet device, so calling it on a phone leaves the flag false.
            if (Build.IS_TABLET) {
                state.tablet = true;
            }
            return this;
        }

        public Builder setManual() {
            state.manual = true;
            return this;
        }

        public Builder setAutoMerge() {
            state.merged = true;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called on the builder
         * afterward change the object already returned.
         */
        public MergeRequirements build() {
            return state;
        }
    }
}
