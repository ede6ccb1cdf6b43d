/*
 * Holds the dispatcher id, originator id and CLQ flag of one request, parcelled as three ints.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

public class NewItemCallBack implements Parcelable{ 

	private int dispatcherId;
	
	private int originatorId;
	
	private Boolean isCLQ;

	public NewItemCallBack(int dispatcherId, int originatorId, Boolean isclq) {
		this.dispatcherId = dispatcherId;
        this.originatorId = originatorId;
        this.isCLQ = isclq;
    }

	public int getDispatcherId() {
		return dispatcherId;
	}

	public void setDispatcherId(int dispatcherId) {
		this.dispatcherId = dispatcherId;
	}

	public int getOriginatorId() {
		return originatorId;
	}

	public Boolean isCLQ() {
		// A null flag reads as true.
		return isCLQ == null?true:isCLQ;
	}

	
	
	private NewItemCallBack(Parcel source) {
        this.dispatcherId = source.readInt();
        this.originatorId = source.readInt();
        // The flag travels as 1 or 0 through isCLQ(), so a null flag comes back as true after
        // parcelling.
        this.isCLQ = source.readInt() == 1;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.dispatcherId);
		dest.writeInt(this.originatorId);
		// Writing through isCLQ() rather than the field keeps a null flag from being unboxed.
		dest.writeInt(isCLQ()?1:0);
	}

	public static final Parcelable.Creator<NewItemCallBack> CREATOR = new Parcelable.Creator<NewItemCallBack>() {
		
		@Override
		public NewItemCallBack createFromParcel(Parcel source) {
			return new NewItemCallBack(source);
		}

		@Override
		public NewItemCallBack[] newArray(int size) {
			return new NewItemCallBack[size];
		}
	};
}
