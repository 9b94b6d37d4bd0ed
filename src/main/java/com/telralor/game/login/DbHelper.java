/*
 * Opens the app's SQLite database through OrmLite as one shared helper per process, and creates
 * the saved-account table the first time the database is made; callers reach the AccountEntity DAO
 * through getAccountDao.
 */
package com.telralor.game.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's own SQLite database, which holds the saved accounts.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, "wakuang.db", null, 1);
    }

    /**
     * Synchronized so two threads cannot each build a helper; keeping the application context
     * means the helper never holds on to the activity that asked first.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public Dao<AccountEntity, String> getAccountDao() throws SQLException {
        return getDao(AccountEntity.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AccountEntity.class);
        } catch (SQLException e) {
            // Rethrown unchecked because onCreate cannot throw SQLException, so a failed table
            // creation is not silently ignored.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
