/*
 * Package-private marker interface that makes implementing view models Parcelable without adding
 * members.
 */
package com.pelvitec.vpnui.util;

import android.os.Parcelable;

interface FirewallAppViewModelInterface extends Parcelable {

}
