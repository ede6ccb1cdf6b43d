/*
 * Empty marker type; implementers still owe Parcelable's describeContents and writeToParcel.
 */
package com.pelvitec.vpnui.util;

import android.os.Parcelable;

interface FirewallAppInterface extends Parcelable {
}
