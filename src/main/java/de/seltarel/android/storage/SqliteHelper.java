/*
 * Opens the app's SQLite database through a process-wide singleton and turns on foreign keys for
 * each connection. On first creation it builds the tables by rewriting the shared PostgreSQL
 * schema statements into SQLite syntax, then runs them in order.
 */
package de.seltarel.android.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.seltarel.ted_storage.storage.SqlSchema;

import java.util.LinkedList;
import java.util.List;

public class SqliteHelper extends SQLiteOpenHelper {
    
    private static volatile SqliteHelper instance = null;
    
    private SqliteHelper(final Context context, final String name) {
        super(context, name, null, 1);
    }
    
    /**
     * The name is used only on the first call; later calls get the existing helper whatever name
     * they pass.
     */
    public static SqliteHelper getInstance(final Context context, final String name) {
        if(instance == null) {
            synchronized(SqliteHelper.class) {
                if(instance == null) {
                    instance = new SqliteHelper(context.getApplicationContext(), name);
                }
            }
        }
        return instance;
    }
    
    @Override
    public void onConfigure(final SQLiteDatabase database) {
        super.onConfigure(database);
        
        // onConfigure runs on every open before onCreate, so the constraints hold both while the
        // schema is built and for later writes.
        database.setForeignKeyConstraintsEnabled(true);
    }
    
    @Override
    public void onCreate(final SQLiteDatabase database) {
        // convert the PostgreSQL schema statements to SQLite syntax
        final List<String> schema = SqlSchema.getSchemaStatements();
        final List<String> converted = new LinkedList<>();
        
        for(String sql : schema) {
            sql = sql.replaceAll("polygon", "TEXT");
            // replaceAll takes a regex, so any length matches [0-9]+; for example, character
            // varying(255) becomes TEXT.
            sql = sql.replaceAll("character varying\\([0-9]+\\)", "TEXT");
            sql = sql.replaceAll("character\\([0-9]+\\)", "TEXT");
            sql = sql.replaceAll("serial", "INTEGER");
            sql = sql.replaceAll("bytea", "BLOB");
            sql = sql.replaceAll("boolean", "INTEGER");
            sql = sql.replaceAll("USING btree\n", "");
            // Must run before the next line: once the COLLATE clauses are stripped, this pattern
            // no longer matches and the ", value" column would remain.
            sql = sql.replaceAll(" COLLATE pg_catalog.\"default\", value COLLATE pg_catalog.\"default\"", "");
            sql = sql.replaceAll(" COLLATE pg_catalog.\"default\"", "");
            sql = sql.replaceAll("ALTER TABLE .*\n  OWNER TO ted;\n", "");
            sql = sql.replaceAll("GRANT ALL ON TABLE .* TO ted;\n", "");
            sql = sql.replaceAll("GRANT ALL ON TABLE .* TO planet;\n", "");
            sql = sql.replaceAll("GRANT ALL ON TABLE .* TO planet;", "");
            
            sql = sql.replaceAll("\n\\)\n", "\n);\n");
            // This literal ends in ");" and so matches only after the previous line has added the
            // semicolon.
            sql = sql.replace("WITH (\n  OIDS=FALSE\n);\n", "");
            
            // One pass over non-overlapping matches: three newlines in a row become two, so a
            // blank line can remain.
            sql = sql.replaceAll("\n\n", "\n");
            sql = sql.replaceAll("\n \n", "\n");
            
            converted.add(sql);
        }
        
        for(final String sql : converted) {
            database.execSQL(sql);
        }
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // schema version is 1; there is nothing to migrate
    }
}
