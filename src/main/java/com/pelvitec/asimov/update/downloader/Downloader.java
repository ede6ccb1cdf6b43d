/*
 * Downloads a URI into a named file and reports to the listener that was set.
 */
package com.pelvitec.asimov.update.downloader;

import android.net.Uri;

public interface Downloader
{
    void download(Uri fromWhere, String toFile);

    void setDownloadListener(DownloadListener listener);
}
