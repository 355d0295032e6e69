/*
 * An immutable pair of a text string and a box array.
 */
package com.xiaomi.taiyi.api.ocr;

import kotlin.jvm.internal.Intrinsics;

public final class OcrText {
    private final float[] box;
    private final String text;

    public OcrText(String text, float[] box) {
        // Both arguments are rejected with an exception when null.
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(box, "box");
        this.text = text;
        // The array is stored and returned by reference, not copied.
        this.box = box;
    }

    public final float[] getBox() {
        return this.box;
    }

    public final String getText() {
        return this.text;
    }
}
