/*
 * Names the three kinds of manager and parcels each value as its ordinal.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

public enum TYPE implements Parcelable{
     Profiling, Privacy, SSL_intercept;
     
     
    public static final Parcelable.Creator<TYPE> CREATOR = new Parcelable.Creator<TYPE>() {



        @Override
        public TYPE createFromParcel(Parcel source) {
            // Reads the ordinal written by writeToParcel; the order of the constants must stay
            // fixed, since AppMgr also passes ordinals to OCEngine.
            return TYPE.values()[source.readInt()];
        }

        @Override
        public TYPE[] newArray(int size) {
            return new TYPE[size];
        }

    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

}
