package com.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orm.util.NamingHelper;
import com.orm.util.ReflectionUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;

/**
 * Part of the Sugar ORM stand-in: the database behind SugarRecord and MySugarHelper. It opens
 * "sugar_tvfood.db" with the context given to SugarContext.init and makes a table for every
 * SugarRecord class of the application's package found on its class path, so raw queries can
 * come first; a class not found that way gets its table on first use.
 */
class SugarDb extends SQLiteOpenHelper {

    private static final String NAME = "sugar_tvfood.db";

    private static Context context;
    private static SugarDb helper;
    private static final Set<Class<?>> made = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    private SugarDb(Context context) {
        // Name and version are fixed here; the library reads them from the manifest's DATABASE and
        // VERSION meta-data.
        super(context, NAME, null, 1);
    }

    static synchronized void init(Context appContext) {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        made.clear();
        context = appContext;
    }

    static synchronized SQLiteDatabase database() {
        if (helper == null) {
            helper = new SugarDb(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * The database with the table of this record class in place.
     */
    static SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = database();
        if (!made.contains(type)) {
            makeTable(db, type);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty here; the library runs the upgrade scripts found in the assets folder sugar_upgrades.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Tables are made at every open from a class-path scan; the library makes them in onCreate
     * from the app's dex.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        String path = context.getPackageName().replace('.', '/');
        ClassLoader loader = SugarDb.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                List<String> names = new ArrayList<>();
                if ("file".equals(url.getProtocol())) {
                    listFiles(new File(url.toURI()), path, names);
                } else if ("jar".equals(url.getProtocol())) {
                    for (JarEntry entry : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                        names.add(entry.getName());
                    }
                }
                for (String name : names) {
                    if (!name.startsWith(path + "/") || !name.endsWith(".class")) {
                        continue;
                    }
                    Class<?> type;
                    try {
                        type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    if (type != SugarRecord.class && SugarRecord.class.isAssignableFrom(type)
                            && !Modifier.isAbstract(type.getModifiers())) {
                        makeTable(db, type);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private static void listFiles(File dir, String path, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = path + "/" + file.getName();
            if (file.isDirectory()) {
                listFiles(file, name, names);
            } else {
                names.add(name);
            }
        }
    }

    /**
     * Key column _id first, then one column per stored field. No constraint comes from @Unique.
     */
    private static void makeTable(SQLiteDatabase db, Class<?> type) {
        // The library names this key column ID.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(NamingHelper.toSQLName(type))
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : ReflectionUtil.getTableFields(type)) {
            String column = NamingHelper.toSQLName(field);
            if (!"_id".equals(column)) {
                sql.append(", ").append(column).append(' ').append(sqlType(field.getType()));
            }
        }
        db.execSQL(sql.append(')').toString());
        // A table made inside a transaction goes away if that transaction is rolled back.
        if (!db.inTransaction()) {
            made.add(type);
        }
    }

    /**
     * byte[], dates and all other objects become TEXT here; the library stores byte[] as BLOB and
     * dates as INTEGER.
     */
    private static String sqlType(Class<?> type) {
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
