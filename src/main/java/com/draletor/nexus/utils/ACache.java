/*
 * Stores values as files under files/ACache, one file for each key, and keeps them across
 * restarts. Both put methods reduce the value to bytes and pass them to write. Both getters take
 * bytes from read and turn them back, giving null on any failure. Every get call creates a new
 * instance over the same directory, so instances share all entries.
 */
package com.draletor.nexus.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small file cache in the app's own storage: one file a key, kept across restarts. Reads give
 * null when the key is absent or unreadable.
 */
public class ACache {
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        // mkdirs runs on every get; it does nothing once the directory exists.
        mDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getFilesDir(), "ACache"));
    }

    private File file(String key) {
        // The file name is the decimal hashCode of the key; for example, "a" gives "97". Keys with
        // equal hash codes map to the same file.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try {
            // An encoding or write failure is printed and dropped, so the caller cannot tell the
            // value was not stored.
            write(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The object is serialized in memory first, so a failing writeObject never reaches write
        // and leaves the old file as it was.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(String key, byte[] data) throws IOException {
        // Opening without append replaces the whole previous value.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until end of stream, so values of any size are read whole.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gives null for a missing key, unreadable bytes or an unknown class; the caller casts the
     * result.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new java.io.ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
