package com.pelrano.forfitting2;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Shared pieces of the tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Drops the helper singleton, which outlives a test's application and its files. */
    public static void resetDatabase() throws Exception {
        // A task still running would open the helper again with this test's files and data.
        idleUntil(TestSupport::tasksIdle);
        Field instance = SQLiteDatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        SQLiteDatabaseHelper helper = (SQLiteDatabaseHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }

    /** No AsyncTask or loader task runs or waits, and the main looper is idle. */
    public static boolean tasksIdle() throws Exception {
        if (!poolsIdle()) {
            return false;
        }
        // A pool thread that has just been handed a task counts as idle for a moment, so the pools
        // are looked at again after a pause; a task done by then has posted to the main looper.
        Thread.sleep(20);
        return poolsIdle() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static boolean poolsIdle() throws Exception {
        Field loaders = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        loaders.setAccessible(true);
        for (Object executor : new Object[] {AsyncTask.THREAD_POOL_EXECUTOR, loaders.get(null)}) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static SQLiteDatabase db() {
        return SQLiteDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase();
    }

    public static int count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    public static String text(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** A step of a test, which may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the steps while this thread holds the database, so a query of a background task waits
     * until they are done: the steps act before the task's result arrives.
     */
    public static void whileDatabaseHeld(Step steps) throws Exception {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            steps.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Runs the main looper until the condition holds; background tasks post to it. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(10);
        }
    }
}
