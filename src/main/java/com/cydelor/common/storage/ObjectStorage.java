/*
 * Saves and loads lists of objects as Gson JSON, one file per key; for example, key "photos" maps
 * to files/object_storage/photos.json. An instance holds only the directory, so each getInstance
 * call makes a new one without losing anything.
 */
package com.cydelor.common.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/** Lists kept across restarts, one JSON file per key in files/object_storage. */
public class ObjectStorage {
    private final File dir;

    private ObjectStorage(Context context) {
        dir = new File(context.getFilesDir(), "object_storage");
    }

    public static ObjectStorage getInstance(Context context) {
        return new ObjectStorage(context);
    }

    public <T> void putList(String key, List<T> list) throws IOException {
        dir.mkdirs();
        // Overwrites the whole file, and write errors propagate as IOException.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, key + ".json")), "UTF-8")) {
            new Gson().toJson(list, out);
        }
    }

    /** The list kept under the key, or null when there is none. */
    public <T> List<T> getList(String key, Class<T> type) {
        File file = new File(dir, key + ".json");
        if (!file.isFile()) {
            return null;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // The parameterized List type lets Gson build elements of the given class. A missing
            // file, a read or parse failure, or empty content all give null.
            return new Gson().fromJson(in, TypeToken.getParameterized(List.class, type).getType());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
