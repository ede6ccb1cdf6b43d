/*
 * Packs a mode, position, enabled flag, count and label into a Parcel as four ints and then a
 * string, in that order.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Parcel;
import android.os.Parcelable;

public class TestClass implements Parcelable {

    public int mode = ConfigDefaults.mode;
    public int position = -1;
    public boolean enabled = false;
    public int count = -1;
    public String label = null;

    public static final Parcelable.Creator<TestClass> CREATOR = new TestClassCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // mode is written shifted down by one
        out.writeInt(mode - 1);
        out.writeInt(position);
        // The flag travels as an int, 1 for true and 0 for false.
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(count);
        // Parcel.writeString accepts null, so the default null label is written as is.
        out.writeString(label);
    }
}
