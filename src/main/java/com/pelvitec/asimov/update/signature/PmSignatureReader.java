/*
 * Reads an installed package's signing certificates through PackageManager and returns each as a
 * hex character string. A package that is not installed yields null rather than an exception.
 */
package com.pelvitec.asimov.update.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class PmSignatureReader {
    private final Context context;

    public PmSignatureReader(Context context) {
        this.context = context;
    }

    /**
     * Returns the signatures of the specified package as char strings,
     * or null if they cannot be read.
     */
    public String[] getSignatures(String packageName) {
        Signature[] signatures = loadSignatures(packageName);
        String[] out = null;
        // A null from the lookup propagates unchanged; an empty signature array gives an empty
        // result.
        if(signatures == null) return null;
        out = new String[signatures.length];
        for(int i=0;i<out.length;i++) {
            out[i] = signatures[i].toCharsString();
        }
        return out;
    }

    private Signature[] loadSignatures(String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Without GET_SIGNATURES the signatures field of the returned info would be left null.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if(packageInfo != null) {
                return packageInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
