/*
 * Represents one span of text found by entity recognition: its text, a numeric kind and its start
 * and end positions. It is Parcelable so it can cross a process boundary, and it is what
 * NLPManager.detect returns in a list.
 */
package com.xiaomi.aicr.nlp;

import android.os.Parcel;
import android.os.Parcelable;

public class Entity implements Parcelable {

    /**
     * The NER_TYPE constants are the values mType is compared against, 0 through 9; nothing here
     * checks that mType is one of them.
     */
    public static final int NER_TYPE_UNKNOW = 0;
    public static final int NER_TYPE_LOCATION = 1;        // 地址
    public static final int NER_TYPE_ID = 2;              // 身份证
    public static final int NER_TYPE_TEL = 3;             // 电话号码
    public static final int NER_TYPE_BCN = 4;             // 银行卡号
    public static final int NER_TYPE_TRAIN = 5;           // 列车车次
    public static final int NER_TYPE_FLN = 6;             // 航班号
    public static final int NER_TYPE_CAR = 7;             // 车牌号
    public static final int NER_TYPE_ORDER = 8;           // 订单号
    public static final int NER_TYPE_ENO = 9;

    /**
     * Rebuilds an Entity through the protected Parcel constructor.
     */
    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

    public String str;
    public int mType;
    /**
     * Both constructors overwrite these -1 defaults, so -1 only remains when a caller or the
     * parcel supplies it.
     */
    public int start = -1;
    public int end = -1;

    public Entity(String str, int type, int start, int end) {
        this.str = str;
        this.mType = type;
        this.start = start;
        this.end = end;
    }

    public String toString() {
        return "text: " + this.str + ",mType:" + this.mType + ",start:" + this.start + ",end" + this.end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is text, type, start, end, and the Parcel constructor reads in
        // exactly this order; changing one side without the other shifts every field after the
        // change.
        dest.writeString(this.str);
        dest.writeInt(this.mType);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
    }

    protected Entity(Parcel in) {
        this.str = in.readString();
        this.mType = in.readInt();
        this.start = in.readInt();
        this.end = in.readInt();
    }
}
