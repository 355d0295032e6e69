/*
 * Represents recognised text: a string plus one bounding box stored under the "text" key,
 * parcelled after the base object's fields.
 */
package com.xiaomi.aicr.vision;

import android.os.Parcel;

import java.util.Arrays;

public class Text extends VisionObject {
    private String info;

    Text(Parcel in, VisionAttribute attr) {
        super(in, attr);
        super.setAttr(attr);
        // Read after the base fields because writeToParcel writes info last; changing either order
        // breaks decoding.
        info = in.readString();
    }

    public Text(String info, float[] box, VisionAttribute attr) {
        this.info = info;
        addBox(box);
        super.setAttr(attr);
    }

    @Override
    public void addBox(float[] box) {
        addBox("text", box);
    }

    @Override
    public float[] getBox() {
        return getBox("text");
    }

    public String getText() {
        return info;
    }

    /**
     * Concatenates without separators. For info "ab" and one box {1, 2}, the result is "info:
     * abbox: [1.0, 2.0]".
     */
    public String toString() {
        String ret = "info: " + info;
        for (float[] box: mBoundingBox.values()) {
            ret += "box: " + Arrays.toString(box);
        }
        return ret;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(info);
    }

}
