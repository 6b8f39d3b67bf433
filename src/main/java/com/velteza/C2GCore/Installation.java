/*
 * Gives each installation a random UUID string that stays the same across launches. The first call
 * writes the string to a file in the app's private files directory, reads it back and caches it in
 * a static field for the life of the process. The method is synchronized, so two threads can't
 * both create and read the file at once.
 */
package com.velteza.C2GCore;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One id for this installation of the app, made on first use and kept in the app's files.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sId = null;

    public synchronized static String id(Context context) {
        if (sId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // The file is written only when absent, which keeps an existing id; reading after
                // writing means the returned value is always what the file holds.
                if (!installation.exists())
                    writeInstallationFile(installation);
                sId = readInstallationFile(installation);
            } catch (IOException e) {
                // I/O failures become unchecked exceptions, so a caller never gets a null id back.
                throw new RuntimeException(e);
            }
        }
        return sId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read into one buffer; a UUID string is 36 bytes.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(UUID.randomUUID().toString().getBytes());
        out.close();
    }
}
