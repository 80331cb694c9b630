/*
 * Gives callers one query, update and insert interface over either a direct SQLiteDatabase or a
 * ContentResolver. The factory overloads pick the backing class from the argument type, and
 * callers only ever see the abstract type. The resolver variant turns each table name into a
 * content URI before delegating, while the database variant passes the name straight through.
 */
package no.ixsalio.osl.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

abstract public class DataProvider {
    /**
     * The overload is chosen at compile time by argument type; the resolver reference is kept and
     * used for every later call.
     */
    static public DataProvider createProvider(ContentResolver contentResolver) {
        return new ContentResolverProvider(contentResolver);
    }

    static public DataProvider createProvider(SQLiteDatabase db) {
        return new DBProvider(db);
    }

    abstract public Cursor query(String table, String[] projection, String selectionStr, String[] selectionArgs);
    abstract public void update(String table, ContentValues values, String selectionStr, String[] selectionArgs);
    abstract public void insert(String table, ContentValues values);

    /**
     * Forwards each call straight to SQLiteDatabase; the row counts and new row ids those calls
     * return are discarded.
     */
    static private class DBProvider extends DataProvider {
        private DBProvider(SQLiteDatabase db) {
            mDB = db;
        }

        @Override
        public Cursor query(String table, String[] projection, String selectionStr, String[] selectionArgs) {
            // The three nulls leave out GROUP BY, HAVING and ORDER BY, so row order is whatever
            // SQLite returns.
            return mDB.query(table, projection, selectionStr, selectionArgs, null, null, null);
        }

        @Override
        public void update(String table, ContentValues values, String selectionStr, String[] selectionArgs) {
            mDB.update(table, values, selectionStr, selectionArgs);
        }

        @Override
        public void insert(String table, ContentValues values) {
            // With a null column hack, an empty ContentValues cannot be inserted as a row.
            mDB.insert(table, null, values);
        }

        private SQLiteDatabase mDB;
    }

    static private class ContentResolverProvider extends DataProvider {
        private ContentResolverProvider(ContentResolver contentResolver) {
            mContentResolver = contentResolver;
        }

        @Override
        public Cursor query(String table, String[] projection, String selectionStr, String[] selectionArgs) {
            return mContentResolver.query(getUri(table), projection, selectionStr, selectionArgs, null);
        }

        @Override
        public void update(String table, ContentValues values, String selectionStr, String[] selectionArgs) {
            mContentResolver.update(getUri(table), values, selectionStr, selectionArgs);
        }

        @Override
        public void insert(String table, ContentValues values) {
            mContentResolver.insert(getUri(table), values);
        }

        /**
         * Finds the table's position in DBDataProvider.TABLES and returns the URI at the same
         * index of CONTENT_URI_ARR, so the two arrays must stay in matching order; e.g. the third
         * name maps to the third URI. An unknown name gives null.
         */
        private static Uri getUri(String table) {
            final String[] tables = DBDataProvider.TABLES;
            for (int i = 0, size = tables.length; i < size; ++i)
                if (tables[i].equals(table))
                    return DBDataProvider.CONTENT_URI_ARR[i];

            return null;
        }

        private ContentResolver mContentResolver;
    }

}
