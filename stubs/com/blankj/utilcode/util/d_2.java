// Stand-in for blankj utilcode's ZipUtils (obfuscated to d): zipFiles(files, zipFilePath) puts
// each file into the zip under its own name.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes each given file into a new zip at zipFilePath under its bare name, streaming it through
 * an 8 KB buffer; it returns false for null arguments.
 */
public final class d_2 {

    private d_2() {
    }

    public static boolean a(Collection<File> files, String zipFilePath) throws IOException {
        if (files == null || zipFilePath == null) {
            return false;
        }
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (File file : files) {
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
        return true;
    }
}
