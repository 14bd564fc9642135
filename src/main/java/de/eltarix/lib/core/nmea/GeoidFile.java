/*
 * Fetches a geoid file through native code and unpacks it. downloadGeoid asks jniDownloadGeoid for
 * an archive name relative to savePath, extracts that archive's first entry into the archive's own
 * directory with unzipFile, then deletes the archive. The result is the canonical path of the
 * extracted file, or null when the native step returns null or extraction fails in any way.
 */
package de.eltarix.lib.core.nmea;

import de.eltarix.lib.tracelog.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class GeoidFile {
    private final String unzipFile(final File file) {
        try {
            final File parentFile = file.getParentFile();
            // Entries are resolved against the archive's directory in canonical form, so an
            // archive path with no parent directory cannot be extracted and yields null.
            final String fileDir = parentFile != null ? parentFile.getCanonicalPath() : null;
            if (fileDir == null) {
                Logger.INSTANCE.e("Invalid ZIP path: " + file.getPath());
                return null;
            }

            byte[] bytebuff = new byte[4096];
            try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                // only the first entry of the archive is extracted
                ZipEntry zipnameIn = zis.getNextEntry();
                if (zipnameIn == null) {
                    return null;
                }
                File outFile = new File(fileDir, zipnameIn.getName());
                String nmeaFile = outFile.getCanonicalPath();
                // The canonical path is computed before the directory test, but nothing is written
                // for a directory entry; it returns null.
                if (zipnameIn.isDirectory()) {
                    Logger.INSTANCE.e("ZIP entry is not a file!");
                    return null;
                }
                // Rejects any entry whose canonical path does not lie inside the archive's
                // directory, so a name such as ../x, which resolves outside fileDir, returns null
                // before any file is created.
                if (!nmeaFile.startsWith(fileDir + File.separator)) {
                    Logger.INSTANCE.d("ZIP vulnerability - File path is invalid: " + nmeaFile + " <> " + fileDir);
                    return null;
                }

                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile), 4096)) {
                    int len;
                    // Copies 4096 bytes at a time until read returns -1 at the end of the current
                    // entry.
                    while ((len = zis.read(bytebuff)) != -1) {
                        bos.write(bytebuff, 0, len);
                    }
                    bos.flush();
                }
                return nmeaFile;
            }
        } catch (Exception e) {
            Logger.INSTANCE.e(e, "unzip (err):");
            return null;
        }
    }

    private native String jniDownloadGeoid(String savePath, String country);

    public final String downloadGeoid(String savePath, String country) {
        String geoidZipPath = this.jniDownloadGeoid(savePath, country);
        String geoidFilePath = null;
        if (geoidZipPath != null) {
            File file = new File(savePath, geoidZipPath);
            geoidFilePath = unzipFile(file);
            try {
                // The archive is deleted whether or not extraction succeeded, so a failed unzip
                // leaves nothing to retry from.
                file.delete();
            } catch (Exception e) {
                Logger.INSTANCE.e(e, "File (err):");
            }
        }
        return geoidFilePath;
    }
}
