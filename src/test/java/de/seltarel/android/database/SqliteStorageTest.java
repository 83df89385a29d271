/*
 * Tests SqliteStorage over an SQLiteOpenHelper whose database holds a single props table. Rows are
 * built as PropertyWriter values through ContentValuesWrapper, and count() reads the row total
 * through a fresh SqliteStorage on the same helper. The tests cover explicit open, commit,
 * rollback and close, as well as runInTransaction. They also check Integer-typed query arguments,
 * reading null and boolean columns, and delete.
 */
package de.seltarel.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.seltarel.ted_storage.sql.PropertyWriter;
import de.seltarel.ted_storage.sql.ResultCursor;
import de.seltarel.ted_storage.sql.TypedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SqliteStorageTest {

    /**
     * A new helper is made before each test and closed after it.
     */
    private SQLiteOpenHelper helper;

    @Before
    public void setUp() {
        helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "sqlitestoragetest", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // SQLite has no real boolean type; the incl column is written with putBoolean and
                // read back with getBoolean.
                db.execSQL("CREATE TABLE props (doc_id INTEGER, name TEXT, incl BOOLEAN)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @After
    public void tearDown() {
        helper.close();
    }

    private int count() throws Exception {
        // ResultCursor columns are numbered from 1, so the single count(*) column is read with
        // getInt(1) after next() moves onto the only row.
        try (ResultCursor c = new SqliteStorage(helper).rawQuery("SELECT count(*) FROM props")) {
            c.next();
            return c.getInt(1);
        }
    }

    private PropertyWriter row(int docId, String name, boolean incl) {
        // Each call wraps a fresh ContentValues, so rows never share values.
        PropertyWriter w = new ContentValuesWrapper(new ContentValues());
        w.putInt("doc_id", docId);
        w.putString("name", name);
        w.putBoolean("incl", incl);
        return w;
    }

    @Test
    public void commitKeepsWritesAndRollbackDropsThem() throws Exception {
        SqliteStorage conn = new SqliteStorage(helper);
        conn.open();
        conn.insertRow("props", row(1, "a", true));
        conn.commit();
        conn.close();
        // The committed row stays: one row in the table.
        assertEquals(1, count());

        conn.open();
        conn.insertRow("props", row(2, "b", false));
        conn.rollback();
        conn.close();
        // The rolled-back insert of doc 2 is discarded, so the count stays at 1.
        assertEquals(1, count());

        // a connection that is not committed leaves no open transaction behind
        assertFalse(helper.getWritableDatabase().inTransaction());

        // runInTransaction hands back the lambda's value; a positive return from insertRow gives
        // true, and the count becomes 2.
        Boolean ok = conn.runInTransaction(() -> conn.insertRow("props", row(3, "c", false)) > 0);
        assertTrue(ok);
        assertEquals(2, count());
    }

    @Test
    public void integerArgumentsBindAndCursorReadsNullAndBoolean() throws Exception {
        SqliteStorage conn = new SqliteStorage(helper);
        // Both inserts run in one transaction. Row 8 is built with name "y" and then has its name
        // overwritten with null.
        conn.runInTransaction(() -> {
            conn.insertRow("props", row(7, "x", true));
            PropertyWriter w = row(8, "y", false);
            w.putString("name", null);
            return conn.insertRow("props", w);
        });

        // The Integer-wrapping TypedValue binds 7 as the doc_id argument. Only row 7 matches, so a
        // second next() returns false.
        try (ResultCursor c = conn.queryWithArgs("props", new String[]{"name", "incl"}, "doc_id = ?",
                Arrays.asList(new TypedValue(Integer.valueOf(7))))) {
            assertTrue(c.next());
            assertFalse(c.isNull(1));
            assertTrue(c.getBoolean(2));
            assertFalse(c.next());
        }
        try (ResultCursor c = conn.queryWithArgs("props", new String[]{"name", "incl"}, "doc_id = ?",
                Arrays.asList(new TypedValue(Integer.valueOf(8))))) {
            assertTrue(c.next());
            // Row 8 shows that a null name reads as null, and that a stored false reads back as
            // false.
            assertTrue(c.isNull(1));
            assertFalse(c.getBoolean(2));
        }

        // delete removes the rows matching its where clause
        conn.open();
        // delete returns the number of rows removed, 1 for doc 7. After the commit, 2 rows become
        // 1.
        assertEquals(1, conn.delete("props", "doc_id = ?", Arrays.asList(new TypedValue(Integer.valueOf(7)))));
        conn.commit();
        conn.close();
        assertEquals(1, count());
    }
}
