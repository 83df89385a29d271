/*
 * Implements the storage Connection on top of an Android SQLiteOpenHelper. Queries use the
 * readable database and hand back their Cursor wrapped in a CursorWrapper; inserts, updates,
 * deletes and raw statements use the writable one. TypedValue argument lists are flattened into
 * string selection arguments by toSelectionArgs. Transactions follow SQLiteDatabase's begin,
 * mark-successful, end cycle: open begins, commit marks success, close ends, and runInTransaction
 * calls them in that order around a Callable.
 */
package de.seltarel.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import de.seltarel.math.util.PolygonUtil;
import de.seltarel.ted_storage.sql.Connection;
import de.seltarel.ted_storage.sql.PropertyWriter;
import de.seltarel.ted_storage.sql.ResultCursor;
import de.seltarel.ted_storage.sql.TypedValue;
import de.seltarel.ted_storage.storage.DBSQLException;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementation of the API for a sqlite storage.
 */

public final class SqliteStorage implements Connection {

    /**
     * Each call fetches its database from this helper instead of keeping one, so the helper
     * decides when the database is created and opened.
     */
    private SQLiteOpenHelper helper;
    
    /**
     * Constructor.
     * 
     * @param helper the sqlite open helper
     */
    public SqliteStorage(SQLiteOpenHelper helper) {
        this.helper =helper;
    }
    
    
    @Override
    public final ResultCursor queryWithArgs(String table, String[] columns,
            String sqlWhere, List<TypedValue> arguments) {

        // Null grouping, having, order and limit leave those clauses out of the query.
        return queryFiltered(table, columns, sqlWhere, arguments, null, null, null, null);
    }
    
    @Override
    public final ResultCursor queryFiltered(String table,
            String[] columns, String sqlWhere, List<TypedValue> arguments,
            String groupBy, String having, String orderBy, String limit) {
        android.database.sqlite.SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(table, columns, sqlWhere, toSelectionArgs(arguments), groupBy, having, orderBy, limit);
        // The caller gets the open cursor and must close the returned wrapper to release it.
        return new CursorWrapper(cursor);     
    }
    
    @Override
    public final ResultCursor rawQuery(String sql) {
        // The SQL runs with no bound arguments, so any values must already be written into the
        // text.
        return new CursorWrapper(helper.getReadableDatabase().rawQuery(sql, null));
    }    
    
    @Override
    public final int execSql(String sql) {
        helper.getWritableDatabase().execSQL(sql);
        return 0;
    }    
    
    @Override
    public final long insertRow(String table, PropertyWriter row) {
        // Only ContentValuesWrapper writers work here; any other PropertyWriter fails this cast
        // with a ClassCastException.
        ContentValues cv = ((ContentValuesWrapper)row).values;
        
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return helper.getWritableDatabase().insert(table, null, cv);
    }
    
    
    @Override
    public final int executeUpdate(String table, PropertyWriter row, String whereClause, 
            List<TypedValue> whereArgs) {
        
        ContentValues cv = ((ContentValuesWrapper)row).values;
        
        // Returns the number of rows changed. Each ? in whereClause takes the next converted
        // argument, in list order.
        return helper.getWritableDatabase().update(table, cv, whereClause, toSelectionArgs(whereArgs));
    }
    
    @Override
    public final int delete(String table, String sqlWhere, 
            List<TypedValue> arguments) {

        // Returns the number of rows deleted, with the same argument binding as executeUpdate.
        return helper.getWritableDatabase().delete(table, sqlWhere, toSelectionArgs(arguments));
    }

    @Override
    public final void open() {
        helper.getWritableDatabase().beginTransaction();
    }

    @Override
    public final void commit() {
        // Marking success does not write anything yet; the work is kept only when close ends the
        // transaction afterwards.
        helper.getWritableDatabase().setTransactionSuccessful();
    }
    
    @Override
    public final void rollback() {
        // close() ends the transaction without the success mark, so its work is not kept.
    }
    
    @Override
    public final void close() {
        // Ends the transaction begun by open. If commit was not called first, SQLite discards the
        // transaction's changes, so each open needs exactly one close.
        helper.getWritableDatabase().endTransaction();
    }
    
    /**
     * commit runs only when the callable returns normally, and the finally block always ends the
     * transaction. A thrown exception therefore leaves no success mark and the changes are
     * dropped. Unchecked exceptions pass through unchanged; checked ones are wrapped in a
     * RuntimeException that keeps the cause.
     */
    @Override
    public final <V> V runInTransaction(Callable<V> callable) {
        open();
        try {
            V ret = callable.call();
            commit();
            return ret;
        } catch(RuntimeException re) {
            throw re;
        } catch(Exception ex) {
            throw new RuntimeException("Exception in transaction", ex);
        } finally {
            close();
        }
    }
    
    /**
     * Turns each TypedValue into a string by its kind code, keeping list order so the i-th ? gets
     * the i-th value; a null list gives null, meaning no arguments. Booleans become "1" or "0",
     * numbers use toString, and polygons use their text form. Kind 8 and unknown kinds throw
     * DBSQLException. Example: a string "a" followed by boolean true gives {"a", "1"}.
     */
    private String[] toSelectionArgs(List<TypedValue> args) {
        String[] selectionArgs = null;
        if(args != null) {
            selectionArgs = new String[args.size()];
            for (int i = 0; i < args.size(); i++) {
                TypedValue val = args.get(i);
                switch(val.kind) {
                case 0:
                    selectionArgs[i] = val.stringValue;
                    break;
                case 2:
                    selectionArgs[i] = val.booleanValue ? "1" : "0";
                    break;
                case 1:
                    selectionArgs[i] = val.byteValue.toString();
                    break;
                case 3:
                    selectionArgs[i] = val.integerValue.toString();
                    break;
                case 4:
                    selectionArgs[i] = val.shortValue.toString();
                    break;
                case 5:
                    selectionArgs[i] = val.longValue.toString();
                    break;
                case 6:
                    selectionArgs[i] = val.floatValue.toString();
                    break;
                case 7:
                    selectionArgs[i] = val.doubleValue.toString();
                    break;
                case 8:
                    throw new DBSQLException(this.getClass(),
                            new IllegalArgumentException(
                                    "illegal content value type: "
                                    + val.kind));
                case 9:
                    // A null polygon, like kind 10, becomes the text NULL and is bound as a string
                    // like every other argument.
                    selectionArgs[i] = (val.polygon != null)? 
                            PolygonUtil.toText(val.polygon) : "NULL";
                    break;
                case 10:
                    selectionArgs[i] = "NULL";
                    break;
                default:
                    throw new DBSQLException(this.getClass(),
                            new IllegalArgumentException(
                                    "illegal content value type: "
                                    + val.kind));
                }
            }
        }
        return selectionArgs;
    }
}
