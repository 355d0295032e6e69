/*
 * Carries detection request options across processes: a type code, a privacy flag, two
 * subject-extraction flags and a Bundle of string parameters. Type codes put a class in the high
 * byte and a subtype in the low bits, so VISION_TYPE_TEXT_LINE is 0x01000000 | 1 = 0x01000001.
 * Instances come from the public constructors or the Builder, are sent through writeToParcel, and
 * are read back field by field by the Parcel constructor.
 */
package com.xiaomi.aicr.vision;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VisionAttribute implements Parcelable {
    public static final int VISION_TYPE_UNKNOW = -1;
    /**
     * Class codes occupy bits 24 and up. VisionObject tests a type against VISION_TYPE_CLASS_TEXT
     * with a bitwise AND to decide whether to decode a Text.
     */
    public static final int VISION_TYPE_CLASS_TEXT = 0x01000000;
    public static final int VISION_TYPE_CLASS_CAR = 0x04000000;
    public static final int VISION_TYPE_CLASS_FACE = 0x03000000;
    public static final int VISION_TYPE_CLASS_BUILDING = 0x05000000;
    public static final int VISION_TYPE_CLASS_ENTITY = 0x20000000;
    public static final int VISION_TYPE_TEXT_LINE = VISION_TYPE_CLASS_TEXT | 1;
    public static final int VISION_TYPE_TEXT_PARAGRAPH = VISION_TYPE_CLASS_TEXT | 2;

    // Entity type
    public static final int VISION_TYPE_ENTITY_LOCATION = VISION_TYPE_CLASS_ENTITY | 1;
    public static final int VISION_TYPE_ENTITY_ID = VISION_TYPE_CLASS_ENTITY | 2;
    public static final int VISION_TYPE_ENTITY_TEL = VISION_TYPE_CLASS_ENTITY | 3;
    public static final int VISION_TYPE_ENTITY_BCN = VISION_TYPE_CLASS_ENTITY | 4;
    public static final int VISION_TYPE_ENTITY_TRAIN = VISION_TYPE_CLASS_ENTITY | 5;
    public static final int VISION_TYPE_ENTITY_FLN = VISION_TYPE_CLASS_ENTITY | 6;
    public static final int VISION_TYPE_ENTITY_CAR = VISION_TYPE_CLASS_ENTITY | 7;
    public static final int VISION_TYPE_ENTITY_ORDER = VISION_TYPE_CLASS_ENTITY | 8;
    public static final int VISION_TYPE_ENTITY_ENO = VISION_TYPE_CLASS_ENTITY | 9;

    /**
     * The privacy class code is private; callers reach it only through VISION_TYPE_PRIVATE_INFO,
     * which is 0x06000001.
     */
    private static final int VISION_TYPE_CLASS_PRIVACY = 0x06000000;
    public static final int VISION_TYPE_PRIVATE_INFO = VISION_TYPE_CLASS_PRIVACY | 1;

    private int mVisionType;
    private boolean mIsPrivicy;

    private boolean mIsExtractCombinedSubject;
    private boolean mIsMaxAreaAsSingleSubject;
    /**
     * Free-form string parameters. Every non-Parcel constructor creates an empty Bundle, so
     * getString and putString work on a new object, and getString returns null for an absent key.
     */
    private Bundle mParams;

    public String getString(String key) {
        return mParams.getString(key);
    }

    public int getType() {
        return mVisionType;
    }

    public boolean isExtractCombinedSubject() {
        return mIsExtractCombinedSubject;
    }

    public boolean isMaxAreaAsSingleSubject() {
        return mIsMaxAreaAsSingleSubject;
    }

    public boolean isPrivicy() {
        return mIsPrivicy;
    }

    public void putString(String key, String value) {
        mParams.putString(key, value);
    }

    public void setPrivicy(boolean isPrivicy) {
        mIsPrivicy = isPrivicy;
    }

    /**
     * Defaults to VISION_TYPE_UNKNOW, with every flag false.
     */
    public VisionAttribute() {
        this(VISION_TYPE_UNKNOW);
    }

    public VisionAttribute(int type) {
        this(type, false);
    }

    private VisionAttribute(int type, boolean isPrivicy) {
        this(type, isPrivicy, false, false);
    }

    /**
     * Sets only the subject flags; the type stays VISION_TYPE_UNKNOW and the privacy flag stays
     * false.
     */
    public VisionAttribute(boolean isExtractCombinedSubject, boolean isMaxAreaAsSingleSubject) {
        this(VISION_TYPE_UNKNOW, false, isExtractCombinedSubject, isMaxAreaAsSingleSubject);
    }

    private VisionAttribute(int type, boolean isPrivicy, boolean isExtractCombinedSubject,
                           boolean isMaxAreaAsSingleSubject) {
        mVisionType = type;
        mIsPrivicy = isPrivicy;
        mParams = new Bundle();
        mIsExtractCombinedSubject = isExtractCombinedSubject;
        mIsMaxAreaAsSingleSubject = isMaxAreaAsSingleSubject;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: type, privacy, params,
     * combined-subject, max-area. Any change to one side must be mirrored in the other.
     */
    protected VisionAttribute(Parcel in) {
        mVisionType = in.readInt();
        mIsPrivicy = in.readBoolean();
        mParams = in.readBundle();
        mIsExtractCombinedSubject = in.readBoolean();
        mIsMaxAreaAsSingleSubject = in.readBoolean();
    }

    public static final Creator<VisionAttribute> CREATOR = new Creator<VisionAttribute>() {
        @Override
        public VisionAttribute createFromParcel(Parcel in) {
            return new VisionAttribute(in);
        }

        @Override
        public VisionAttribute[] newArray(int size) {
            return new VisionAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mVisionType);
        out.writeBoolean(mIsPrivicy);
        out.writeBundle(mParams);
        out.writeBoolean(mIsExtractCombinedSubject);
        out.writeBoolean(mIsMaxAreaAsSingleSubject);
    }

    /**
     * Accumulates options and creates a new VisionAttribute on each build(). Fields start at Java
     * defaults, so build() with no setters gives type 0, not VISION_TYPE_UNKNOW, and all flags
     * false.
     */
    public static class Builder {
        private int mVisionType;
        private boolean mIsPrivicy;
        private boolean mIsExtractCombinedSubject;
        private boolean misMaxAreaAsSingleSubject;

        public VisionAttribute build() {
            return new VisionAttribute(mVisionType, mIsPrivicy, mIsExtractCombinedSubject,
                    misMaxAreaAsSingleSubject);
        }

        public Builder setPrivicy(boolean isPrivicy) {
            mIsPrivicy = isPrivicy;
            return this;
        }

        public Builder setType(int type) {
            mVisionType = type;
            return this;
        }

        public Builder setIsExtractCombinedSubject(boolean isExtractCombinedSubject) {
            mIsExtractCombinedSubject = isExtractCombinedSubject;
            return this;
        }

        public Builder setIsMaxAreaAsSingleSubject(boolean isMaxAreaAsSingleSubject) {
            misMaxAreaAsSingleSubject = isMaxAreaAsSingleSubject;
            return this;
        }
    }
}
