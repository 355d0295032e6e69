/*
 * Parcelable detection result: an attribute describing what was found, plus bounding boxes stored
 * as float arrays keyed by title, where calls without a title use the key "object". writeToParcel
 * writes the attribute, then the title list, then each box as its length followed by its values.
 * CREATOR reads the attribute first and uses its type's top byte to build either a Text or a plain
 * VisionObject from the rest.
 */
package com.xiaomi.aicr.vision;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VisionObject implements Parcelable {
    private static final String DEF_TITLE = "object";
    /**
     * Keys are box titles; adding a box under an existing title replaces the earlier box.
     */
    final Map<String, float[]> mBoundingBox = new HashMap<>();
    VisionAttribute mAttr;

    public VisionObject() {
        this(new VisionAttribute(VisionAttribute.VISION_TYPE_UNKNOW));
    }

    /**
     * Expects CREATOR to have already read the attribute. It reads the title list, then for each
     * title an int length followed by that many floats.
     */
    protected VisionObject(Parcel in, VisionAttribute attr) {
        this(attr);

        ArrayList<String> titleList = new ArrayList<>();
        in.readStringList(titleList);
        float[] tmpBox;
        for (int i = 0; i< titleList.size(); i++) {
            // The int written before each array sizes the buffer, so readFloatArray reads exactly
            // the floats that were written.
            tmpBox = new float[in.readInt()];
            in.readFloatArray(tmpBox);
            mBoundingBox.put(titleList.get(i), tmpBox);
        }
    }

    public VisionObject(VisionAttribute attr) {
        mAttr = attr;
    }

    public static final Creator<VisionObject> CREATOR = new Creator<VisionObject>() {

        @Override
        public VisionObject createFromParcel(Parcel in) {
            // The attribute is first on the wire, so it can be read before the subclass to build
            // is chosen.
            final VisionAttribute attr = in.readParcelable(VisionAttribute.class.getClassLoader());
            // Any type whose class byte is the text class, e.g. TEXT_LINE, decodes as Text;
            // VISION_TYPE_UNKNOW (-1) and other classes such as FACE do not.
            if ((attr.getType() & 0xFF000000)
                    == VisionAttribute.VISION_TYPE_CLASS_TEXT) {
                return new Text(in, attr);
            } else {
                return new VisionObject(in, attr);
            }
        }

        @Override
        public VisionObject[] newArray(int size) {
            return new VisionObject[size];
        }
    };

    public void setAttr(VisionAttribute attr) {
        mAttr = attr;
    }

    public void addBox(float[] box) {
        mBoundingBox.put(DEF_TITLE, box);
    }

    public void addBox(String title, float[] box) {
        mBoundingBox.put(title, box);
    }

    public float[] getBox() {
        return mBoundingBox.get(DEF_TITLE);
    }

    public float[] getBox(String title) {
        return mBoundingBox.get(title);
    }

    /**
     * Returns this object as Text when it was built as a Text, for example by CREATOR for a
     * text-class type, and null otherwise.
     */
    public Text asText() {
        if (this instanceof Text) {
            return (Text) this;
        }
        return null;
    }

    public VisionAttribute getAttr() {
        return mAttr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written first because CREATOR needs the attribute before it can pick the class to build.
        out.writeParcelable(mAttr, flags);

        // keySet and values are iterated over the same unchanged HashMap, so the i-th title pairs
        // with the i-th box when read back.
        out.writeStringList(new ArrayList<>(mBoundingBox.keySet()));
        for (float[] box : mBoundingBox.values()) {
            out.writeInt(box.length);
            out.writeFloatArray(box);
        }
    }
}
