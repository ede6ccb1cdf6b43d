/*
 * Writes a file or a whole directory tree into one ZIP archive, with zipFile opening the output
 * stream and addToZip recursing through directories to add one entry per regular file. Errors
 * inside zipFile are logged rather than thrown, and safeClose closes streams while ignoring close
 * errors.
 */
package com.pelvitec.vpnui.util;

import com.pelvitec.util.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helper for zipping files.
 */
public class ZipFileHelper {
    private final static Logger logger = Logger.getLogger(ZipFileHelper.class);

    /**
     * For input "/x/logs" holding a.txt, excludeRootFolder=true yields the entry "a.txt", and
     * false yields "logs/a.txt".
     */
    public static void zipFile(String inputFileName, String outputZipName,
                               boolean excludeRootFolder) {
        ZipOutputStream zOutputStream = null;
        try {
            zOutputStream = new ZipOutputStream(new FileOutputStream(outputZipName));

            // zip everything in the root folder, but not including the top directory.
            final File zipDirectory = new File(inputFileName);
            if (excludeRootFolder && zipDirectory.isDirectory()) {
                final String[] dirList = zipDirectory.list();
                for (final String fileName : dirList) {
                    addToZip("", inputFileName + "/" + fileName, zOutputStream);
                }
            } else {
                addToZip("", inputFileName, zOutputStream);
            }

            zOutputStream.flush();
            // close() finishes the archive; the safeClose in finally covers the exception path,
            // and closing an already closed ZipOutputStream has no effect.
            zOutputStream.close();

        } catch (final Exception e) {
            if (Logger.isError()) {
                logger.error("Can't zip file", e);
            }
        } finally {
            safeClose(zOutputStream);
        }
    }

    /**
     * Entry names are built by joining path segments with "/"; directories get no entry of their
     * own, so an empty directory leaves nothing in the archive.
     */
    public static void addToZip(String path, String srcFile, ZipOutputStream zip)
            throws IOException {

        final File folder = new File(srcFile);
        String zipFilePath;
        if ("".equals(path)) {
            zipFilePath = folder.getName();
        } else {
            zipFilePath = path + "/" + folder.getName();
        }

        if (folder.isDirectory()) {
            final String[] dirList = folder.list();
            for (final String aFileList : dirList) {
                addToZip(zipFilePath, srcFile + "/" + aFileList, zip);
            }
        } else {

            final ZipEntry zipEntry = new ZipEntry(zipFilePath);
            // putNextEntry closes the previous entry first, so entries are never closed explicitly
            // here.
            zip.putNextEntry(zipEntry);

            final FileInputStream zipFileInputStream = new FileInputStream(srcFile);
            try {
                final byte[] buf = new byte[4096];
                int len;
                while ((len = zipFileInputStream.read(buf)) != -1) {
                    zip.write(buf, 0, len);
                }
            } finally {
                safeClose(zipFileInputStream);
            }
        }

    }

    /**
     * A null argument is skipped, and any IOException from close() is swallowed.
     */
    public static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
