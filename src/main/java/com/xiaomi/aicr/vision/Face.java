/*
 * Creates a vision object tagged with the face class type and no bounding boxes.
 */
package com.xiaomi.aicr.vision;

public class Face extends VisionObject {

    public Face() {
        super(new VisionAttribute(VisionAttribute.VISION_TYPE_CLASS_FACE));
    }

}
