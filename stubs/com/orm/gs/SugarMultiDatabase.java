package com.orm.gs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orm.gs.dsl.DefineDatabase;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the com.orm.gs ORM, which no registry serves: opens one SQLite database per name
 * given to the Builder. A record class lives in the database its @DefineDatabase names, or in the
 * first one when it names none; its table is created the first time it is used.
 */
public class SugarMultiDatabase {

    private static final Map<String, SQLiteOpenHelper> sHelpers = new LinkedHashMap<>();
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private SugarMultiDatabase() {
    }

    static synchronized SQLiteDatabase getDatabase(Class<?> type) {
        DefineDatabase define = type.getAnnotation(DefineDatabase.class);
        SQLiteOpenHelper helper = define != null ? sHelpers.get(define.nameDatabase())
                : sHelpers.values().stream().findFirst().orElse(null);
        if (helper == null) {
            throw new IllegalStateException("No database set up for " + type.getName());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (sCreated.add(type)) {
            db.execSQL(SugarRecord.createTableSql(type));
        }
        return db;
    }

    public static class Builder {
        private Context mContext;
        private String[] mDatabases;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setDatabases(String... databases) {
            mDatabases = databases;
            return this;
        }

        public SugarMultiDatabase build() {
            synchronized (SugarMultiDatabase.class) {
                for (SQLiteOpenHelper helper : sHelpers.values()) {
                    helper.close();
                }
                sHelpers.clear();
                sCreated.clear();
                for (String name : mDatabases) {
                    sHelpers.put(name, new SQLiteOpenHelper(mContext, name, null, 1) {
                        @Override
                        public void onCreate(SQLiteDatabase db) {
                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        }
                    });
                }
            }
            return new SugarMultiDatabase();
        }
    }
}
