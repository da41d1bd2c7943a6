package com.pelrano.forfitting2.util.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrano.forfitting2.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Class used to help in the management of the database.
 * 
 * This class takes care of creation, upgrade, import and export of the
 * database.
 */

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases the next
     * time one is opened.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "com.startcaps.fitapp.DATABASE."
        + "db";
    private static final String SQL_DIR = "sql";
    private static final String DB_CREATE_FILE = "create.sql";
    private static final String DB_UPGRADE_FILE = "upgrade.sql";
    private static SQLiteDatabaseHelper mInstance = null;
    private Context context;
    
    /**
     * Get a unique instance of the helper.
     * 
     * @param context The context where the helper will perform actions.
     * @return A new SQLiteDatabaseHelper instance, if an instance doesn't 
     *         exists, or the current one.
     */

    public static synchronized SQLiteDatabaseHelper getInstance(Context context) {
        // Creates one shared helper on first use. It holds the application context, so the static
        // field never keeps the caller's activity alive.
        if (mInstance == null) {
            mInstance = new SQLiteDatabaseHelper(context.getApplicationContext());
        }
      
        return mInstance;
    }

    /**
     * Constructor.
     * 
     * @param context The context where the helper will perform actions
     */

    public SQLiteDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The locale is set before any table is created, so it is in place for every statement in
        // create.sql.
        db.setLocale(Locale.getDefault());
        
        try {
            // onCreate cannot throw IOException, so a failure to read create.sql is rethrown
            // unchecked and database creation is aborted.
            execSqlFile(DB_CREATE_FILE, db);
        } catch (IOException exception) {
            throw new RuntimeException("Database creation failed", exception);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The same upgrade.sql runs whatever oldVersion and newVersion are. Its statements
            // must therefore suit every version step.
            execSqlFile(DB_UPGRADE_FILE, db);
        } catch (IOException exception) {
            throw new RuntimeException("Database upgrade failed", exception);
        }
    }
    
    /**
     * Execute every instruction of a SQL file in the database.
     * 
     * @param sqlFile The file name containing the SQL commands. It must be
     *                in the assets/sql folder.
     * @param db The database to where the instructions will be applied.
     * @throws SQLException If a SQL error is found.
     * @throws IOException If an error in I/O is found.
     */
    
    protected void execSqlFile(String sqlFile, SQLiteDatabase db)
        throws SQLException, IOException {
        
        // Statements run one at a time in the order SQLParser returns them from assets/sql. A
        // failing statement throws SQLException, and the statements after it are not run.
        for (String sqlInstruction : SQLParser.parseSqlFile(SQL_DIR + "/" + sqlFile,
                context.getAssets())) {
            
            db.execSQL(sqlInstruction);
        }
    }
    
    /**
     * Import an external database.
     * 
     * @param path The path to where the database file is.
     * @return true if the database file exists and was imported, false otherwise.
     * @throws IOException If a problem in the operation is found.
     */
    
    public boolean importDatabase(String path) throws IOException { 
        // The open database is closed before its file is overwritten, so no connection keeps using
        // the replaced file.
        close();
        boolean fileExists = false;       
        File newDatabase = new File(path);
        File oldDatabase = context.getDatabasePath(DB_NAME);
        
        if (newDatabase.exists()) {
            fileExists = true;
            // The app's database file is replaced byte for byte with the file at path.
            Utils.copyFile(new FileInputStream(newDatabase), new FileOutputStream(oldDatabase));
            // Reopening lets SQLiteOpenHelper check the imported file's version and run onCreate
            // or onUpgrade before the file is used. It is then closed again.
            getWritableDatabase().close();
        }
        
        // Returns false when nothing exists at path. The current file is then left unchanged,
        // although it was still closed.
        return fileExists;
    }
    
    /**
     * Export the current database.
     * 
     * @param path The path to where the database will be exported.
     * @throws IOException If a problem in the operation is found.
     */
    
    public void exportDatabase(File path) throws IOException {
        // Closed first so this helper is not writing to the file while it is copied. The next
        // get*Database call reopens it.
        close();       
        File oldDatabase = context.getDatabasePath(DB_NAME);
        Utils.copyFile(new FileInputStream(oldDatabase), new FileOutputStream(path));
    }
    
}
