package net.dortero.tsp.common.utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the floor-map zip: exists, delete, make folders, read a text file, unzip.
 */
public class FileUtil {

    /**
     * What sent to the handler when unzipping fails.
     */
    public static final int UNZIP_FAILED = 10040;

    public static boolean Exist(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates the folders above the given path.
     */
    public static void mkdirsParentDir(String path) {
        new File(path).getParentFile().mkdirs();
    }

    /**
     * Reads a text file, lines joined with "\n", without leading or trailing blanks.
     */
    public static String getTextContent(String path) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(line);
            }
        } finally {
            reader.close();
        }
        return builder.toString().trim();
    }

    /**
     * Unpacks the zip into outPath on the calling thread, keeping the entries' folders.
     * A failure sends {@link #UNZIP_FAILED} to the handler.
     */
    public static void UnZipFolder(String zipPath, String outPath, Handler handler) {
        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zis.getNextEntry()) != null) {
                    File out = new File(outPath, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(zis, os, buffer);
                    } finally {
                        os.close();
                    }
                }
            } finally {
                zis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(UNZIP_FAILED);
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
