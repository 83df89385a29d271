package de.seltarel.ted_storage.sql;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Abstraction over a SQL datastore. Argument lists carry TypedValue objects so each argument has
 * an explicit kind, and kind 10 stands for a null argument. runInTransaction declares no checked
 * exceptions, so an implementation must handle or wrap any checked exception thrown by
 * work.call(). commit and rollback act on the current transaction. rawQuery takes a raw SQL string,
 * so by its own note the caller must keep that string free of injection. executeUpdate writes
 * values only when they are not null.
 */
public interface Connection {

    /**
     * Updates or deletes the rows matching the specified criteria.
     * 
     * @param schemaName
     *            table to modify
     * @param values
     *            values to write if !=null
     * @param whereClause
     * @param whereArgs
     * @return number of changed rows
     */
    int executeUpdate(String schemaName, PropertyWriter values, String whereClause, List<TypedValue> whereArgs);

    /**
     * Deletes the rows matching the where clause from the table; a null where clause deletes every row
     * 
     * @param table
     *            table to delete from
     * @param whereClause
     * @param whereArgs
     * @return number of deleted rows
     */
    int delete(String table, String whereClause, List<TypedValue> whereArgs);

    /**
     * Inserts a row with the given properties
     * 
     * @param table
     * @param values
     * @return the row
     */
    long insertRow(String table, PropertyWriter values);

    /**
     * Query the database layer by delivering the plain query. It is necessary to control the sql query string that no sql injection occurs.
     * 
     * @param sql
     * @return result cursor
     */
    @Deprecated
    ResultCursor rawQuery(String sql);

    /**
     * Query the database for a table with specific conditions
     * 
     * @param table
     * @param keys
     * @param selection
     * @param selectionArgs
     * @return ResultCursor
     */
    @Deprecated
    ResultCursor queryWithArgs(String table, String[] keys, String selection, List<TypedValue> selectionArgs);

    /**
     * Query the database for a table with specific conditions
     * 
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return ResultCursor
     */
    ResultCursor queryFiltered(String table, String[] columns, String selection, List<TypedValue> selectionArgs, String groupBy, String having, String orderBy, String limit);

    /**
     * Run a set of operations wrapped in a single transaction.
     * 
     * @param work
     * @return result of the operation
     */
    public <V> V runInTransaction(Callable<V> work);

    /**
     * Open the underlying datastore.
     */
    void open();

    /**
     * Runs a plain SQL statement that returns no data.
     * 
     * @param sql
     * @return 0
     */
    public int execSql(String sql);

    /**
     * Commits the current transactional operation.
     */
    public void commit();

    /**
     * rollback the current transactional operation.
     */
    public void rollback();

    /**
     * Close any open connection and database handle
     */
    public void close();

}
