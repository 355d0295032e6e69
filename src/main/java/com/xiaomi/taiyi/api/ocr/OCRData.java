/*
 * Plain data holders and constants for OCR input and output, with no behavior of their own. By
 * their field types, an OCRResult nests paragraphs, then lines, then characters, and each of the
 * line, character and entity levels carries a Location. Images come in as YUVImage byte buffers or
 * as a RegionData bitmap.
 */
package com.xiaomi.taiyi.api.ocr;

import android.graphics.Bitmap;

public class OCRData {
    /**
     * The ENTITY_TYPE constants run from 0 to 3 and the ERR_CODE constants are negative, so the
     * two sets never share a value.
     */
    public static final int ENTITY_TYPE_DELIVERY_NUMBER = 3;
    public static final int ENTITY_TYPE_EMAIL = 2;
    public static final int ENTITY_TYPE_PHONE_NUMBER = 1;
    public static final int ENTITY_TYPE_WEBSITE = 0;
    public static final int ERR_CODE_MODEL_FAIL = -2;
    public static final int ERR_CODE_NOT_INIT = -1;

    public enum FocusFlags {
        FOCUS_TYPE_AUTO,
        FOCUS_TYPE_FORCE
    }

    public enum RotateFlags {
        ROTATE_0,
        ROTATE_90,
        ROTATE_180,
        ROTATE_270
    }

    public static class FocusPoint {
        public float norm_x;
        public float norm_y;
        public int type;
    }

    public static class Location {
        /**
         * Both are bare float arrays whose length is not checked or fixed anywhere in this class.
         */
        public float[] box;
        public float[] poly;
    }

    public static class OCRChar {
        public float char_confidence;
        public String char_text;
        public Location location;
    }

    public static class OCREntity {
        /**
         * start_index, end_index and line_id are plain ints with no range checks here.
         */
        public int end_index;
        public String entity_text;
        public int entity_type;
        public int line_id;
        public Location location;
        public int start_index;
    }

    public static class OCRLine {
        /**
         * The field name starts with a capital letter, unlike the others; keep it if these objects
         * are filled or read by field name.
         */
        public OCRChar[] Character;
        public float line_confidence;
        public int line_id;
        public String line_text;
        public Location location;
    }

    public static class OCRParagraph {
        public OCRLine[] lines;
        public String paragraph_text;
    }

    public static class OCRResult {
        public OCREntity[] entities;
        public OCRParagraph[] paragraphs;
        public String total_text;
    }

    public static class RegionData {
        public Bitmap regionImg;
        public Location regionLoc;
        public Location[] texts_locations;
    }

    public static class RegionDetectResult {
        public long nextTimestamp;
        public Location regionLoc;
    }

    public static class YUVImage {
        public boolean is_dump;
        /**
         * rotate is a plain int, not a RotateFlags value, so no enum range applies to it.
         */
        public int rotate;
        public long timestamp;
        /**
         * The buffer length is not checked against yuv_width and yuv_height.
         */
        public byte[] yuv_data;
        public int yuv_height;
        public int yuv_width;
    }
}
