/*
 * Exercises CountTimerDB's history table through its wrapper methods. Inserts are stamped with
 * today's date and a time. Update and delete take a row id plus an extra where clause that must
 * also match. Query sorts by id unless given an order, and failed inserts throw. execSQL leaves
 * the table unchanged when a statement is rejected, and an upgrade keeps the rows.
 */
package info.telrerel.timer.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CountTimerDBTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private CountTimerDB db;

    @Before
    public void setUp() {
        db = new CountTimerDB(ctx, 2);
    }

    @After
    public void tearDown() {
        CountTimerDB.setTmp("");
    }

    /**
     * Inserts one history row with only its value set and returns the new row id.
     */
    private long add(String value) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        return db.insert("history", cv);
    }

    /**
     * Joins the value column of every row with single spaces and closes the cursor; an empty
     * cursor gives "".
     */
    private String values(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(c.getColumnIndexOrThrow("value"))).append(' ');
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void historyRowsAreStampedQueriedUpdatedAndDeleted() {
        Calendar now = Calendar.getInstance();
        long id = add("300");
        Cursor c = db.query("history", null, "_id = " + id, null, null);
        assertTrue(c.moveToFirst());
        // Calendar months start at 0, so the stored month is one higher, e.g. March gives 2 from
        // Calendar and must be stored as 3.
        assertEquals(now.get(Calendar.YEAR), c.getInt(c.getColumnIndexOrThrow("date_y")));
        assertEquals(now.get(Calendar.MONTH) + 1, c.getInt(c.getColumnIndexOrThrow("date_m")));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), c.getInt(c.getColumnIndexOrThrow("date_d")));
        assertFalse(c.isNull(c.getColumnIndexOrThrow("time_s")));
        c.close();
        long id2 = add("5");
        ContentValues cv = new ContentValues();
        cv.put("value", "9");
        // Row id2 holds "5", so the extra clause value = '300' matches nothing and 0 rows change.
        // value = '5' matches, and 1 row changes to "9".
        assertEquals(0, db.update("history", id2, cv, "value = '300'", null));
        assertEquals(1, db.update("history", id2, cv, "value = '5'", null));
        // Row id holds "300", so value = '9' deletes nothing; with no extra clause the row goes,
        // leaving only "9".
        assertEquals(0, db.delete("history", id, "value = '9'", null));
        assertEquals(1, db.delete("history", id, null, null));
        assertEquals("9", values(db.query("history", null, null, null, null)));
    }

    @Test
    public void querySortsByIdUnlessToldAndHonoursLimit() {
        add("b");
        add("a");
        add("c");
        // With no order, rows come back in insert order "b a c"; ordering by value gives "a b c".
        // With "_id DESC" and limit "0,2" (offset 0, two rows), the result is "c a".
        assertEquals("b a c", values(db.query("history", null, null, null, null)));
        assertEquals("a b c", values(db.query("history", null, null, null, "value")));
        assertEquals("c a", values(db.query("history", null, null, null, null, null, "_id DESC", "0,2")));
    }

    @Test(expected = SQLException.class)
    public void failedInsertRaises() {
        // An insert into an unknown table must throw SQLException rather than return a failure id.
        db.insert("no_such_table", new ContentValues());
    }

    @Test
    public void execSqlRunsInATransaction() {
        add("1");
        db.execSQL(ctx, "DELETE FROM history");
        assertEquals("", values(db.query("history", null, null, null, null)));
        add("2");
        try {
            // A statement that execSQL rejects with SQLException must leave the table as it was,
            // holding only "2".
            db.execSQL(ctx, "INSERT INTO history (value) VALUES ('x')");
            fail();
        } catch (SQLException expected) {
        }
        assertEquals("2", values(db.query("history", null, null, null, null)));
    }

    @Test
    public void upgradeKeepsTheRows() throws Exception {
        add("7");
        add("8");
        // Loads the private nested helper by name, builds it with its private constructor, and
        // runs onUpgrade from 1 to 2 on the same database; both rows must survive.
        Class<?> cls = Class.forName(CountTimerDB.class.getName() + "$DatabaseHelper");
        Constructor<?> k = cls.getDeclaredConstructor(Context.class);
        k.setAccessible(true);
        SQLiteOpenHelper helper = (SQLiteOpenHelper) k.newInstance(ctx);
        SQLiteDatabase raw = helper.getWritableDatabase();
        helper.onUpgrade(raw, 1, 2);
        assertEquals("7 8", values(db.query("history", null, null, null, null)));
    }
}
