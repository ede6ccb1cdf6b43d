/*
 * Converts an AppManageViewModel to Android Parcel data and back, following the Parceler library's
 * ParcelWrapper contract. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection and pass it to the static write and read. Those methods key every instance by
 * an integer, so an object already handled in the same pass is written or restored as just that
 * key. write and read must visit the fifteen fields in the same order and with the same types,
 * because the parcel holds only values, not names.
 */
package com.pelvitec.vpnui.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AppManageViewModel$$Parcelable
    implements Parcelable, ParcelWrapper<com.pelvitec.vpnui.util.AppManageViewModel>
{

    /**
     * The wrapped instance; getParcel returns it unchanged and writeToParcel serializes it.
     */
    private com.pelvitec.vpnui.util.AppManageViewModel model;

    public AppManageViewModel$$Parcelable(com.pelvitec.vpnui.util.AppManageViewModel model) {
        this.model = model;
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    
    public void writeToParcel(Parcel parcel0, int flags) {
        write(model, parcel0, flags, (new IdentityCollection()));
    }
    
    public static void write(com.pelvitec.vpnui.util.AppManageViewModel model, Parcel parcel0, int flags, IdentityCollection identityMap0) {
        // getKey returns -1 for an instance not yet in this collection; any other value means it
        // was already written earlier in the same pass.
        int identity = identityMap0 .getKey(model);
        if (identity!= -1) {
            parcel0 .writeInt(identity);
        } else {
            // put registers the instance and returns its new key, which goes before the field
            // values so read can register the object under the same key. For example, writing one
            // model twice with one collection emits its key and fifteen values, then only the key.
            parcel0 .writeInt(identityMap0 .put(model));
            // Booleans go out as the ints 1 or 0, and read treats only 1 as true.
            parcel0 .writeInt(model.isBlockForbidden?1:0);
            parcel0 .writeInt(model.isSnoozeBypassed?1:0);
            parcel0 .writeInt(model.isSystemApp?1:0);
            parcel0 .writeInt(model.isBlocked?1:0);
            parcel0 .writeInt(model.hasAdNetworks?1:0);
            parcel0 .writeInt(model.isBlockPreferred?1:0);
            // Strings may be null; Parcel.writeString records the null and readString gives it
            // back.
            parcel0 .writeString(model.bypassReason);
            parcel0 .writeString(model.title);
            parcel0 .writeInt(model.isFirewallWifiEnabled?1:0);
            parcel0 .writeInt(model.isFirewallBypassed?1:0);
            parcel0 .writeString(model.versionCode);
            parcel0 .writeInt(model.isFirewallMobileEnabled?1:0);
            parcel0 .writeString(model.packageName);
            parcel0 .writeInt(model.isSSLRequired?1:0);
            parcel0 .writeInt(model.isSnoozeEnabled?1:0);
        }
    }
    
    public com.pelvitec.vpnui.util.AppManageViewModel getParcel() {
        return model;
    }
    
    public static final android.os.Parcelable.Creator<com.pelvitec.vpnui.util.AppManageViewModel$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.pelvitec.vpnui.util.AppManageViewModel$$Parcelable>() {


        public com.pelvitec.vpnui.util.AppManageViewModel$$Parcelable createFromParcel(Parcel parcel0) {
            // Each call uses a new collection, so shared identities span a single parcel read
            // only.
            return new com.pelvitec.vpnui.util.AppManageViewModel$$Parcelable(read(parcel0, (new IdentityCollection())));
        }
    
        public com.pelvitec.vpnui.util.AppManageViewModel$$Parcelable[] newArray(int size) {
            return new com.pelvitec.vpnui.util.AppManageViewModel$$Parcelable[size] ;
        }
    
    }
    
    ;
    
    public static com.pelvitec.vpnui.util.AppManageViewModel read(Parcel parcel0, IdentityCollection identityMap0) {
        com.pelvitec.vpnui.util.AppManageViewModel appManageViewModel;
        int identity = parcel0 .readInt();
        if (identityMap0 .containsKey(identity)) {
            // A reserved key marks an object still being built, so meeting it again is a reference
            // loop that read cannot resolve.
            if (identityMap0 .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            appManageViewModel = ((com.pelvitec.vpnui.util.AppManageViewModel) identityMap0 .get(identity));
        } else {
            // reserve hands out a slot key, which is filled with the new, empty instance before
            // any field is read.
            int reservation = identityMap0 .reserve();
            appManageViewModel= new com.pelvitec.vpnui.util.AppManageViewModel();
            identityMap0 .put(reservation, appManageViewModel);
            // Fields are read in exactly the order write emitted them; reordering either side
            // shifts every later value into the wrong field.
            appManageViewModel.isBlockForbidden = (parcel0 .readInt() == 1);
            appManageViewModel.isSnoozeBypassed = (parcel0 .readInt() == 1);
            appManageViewModel.isSystemApp = (parcel0 .readInt() == 1);
            appManageViewModel.isBlocked = (parcel0 .readInt() == 1);
            appManageViewModel.hasAdNetworks = (parcel0 .readInt() == 1);
            appManageViewModel.isBlockPreferred = (parcel0 .readInt() == 1);
            appManageViewModel.bypassReason = parcel0 .readString();
            appManageViewModel.title = parcel0 .readString();
            appManageViewModel.isFirewallWifiEnabled = (parcel0 .readInt() == 1);
            appManageViewModel.isFirewallBypassed = (parcel0 .readInt() == 1);
            appManageViewModel.versionCode = parcel0 .readString();
            appManageViewModel.isFirewallMobileEnabled = (parcel0 .readInt() == 1);
            appManageViewModel.packageName = parcel0 .readString();
            appManageViewModel.isSSLRequired = (parcel0 .readInt() == 1);
            appManageViewModel.isSnoozeEnabled = (parcel0 .readInt() == 1);
            // The instance is also registered under the key read from the parcel, so later
            // occurrences of that key resolve to this same object.
            identityMap0 .put(identity, appManageViewModel);
        }
        return appManageViewModel;
    }
    
}
