package com.litesuits.orm;

import android.content.Context;

import com.litesuits.orm.db.annotation.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Small replacement for LiteOrm (com.litesuits.orm is not served), with the members the app
 * calls. Each table holds one row, which is all the app stores in it: the object is kept by Java
 * serialization in a file named after the class's @Table, in a folder of the app's files.
 */
public class LiteOrm {

    private final File dir;

    private LiteOrm(File dir) {
        this.dir = dir;
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(new File(context.getFilesDir(), dbName));
    }

    /** Stores the object as its table's row, in place of the one stored before. */
    public synchronized long save(Object entity) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tableFile(entity.getClass())))) {
            out.writeObject(entity);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The table's row, or an empty list when none is stored or it can't be read. */
    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        ArrayList<T> list = new ArrayList<>();
        File file = tableFile(claxx);
        if (!file.exists()) {
            return list;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            list.add(claxx.cast(in.readObject()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public synchronized <T> int deleteAll(Class<T> claxx) {
        return tableFile(claxx).delete() ? 1 : 0;
    }

    private File tableFile(Class<?> claxx) {
        Table table = claxx.getAnnotation(Table.class);
        return new File(dir, table != null ? table.value() : claxx.getSimpleName());
    }
}
