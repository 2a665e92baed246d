// Stand-in for LitePal's Connector (org.litepal, not served here): opens the app's litepal.db through
// SQLiteOpenHelper; tables are created on first use of each model class (see LitePalSupport).
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

public class Connector {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null || helperContext != LitePal.getContext()) {
            helperContext = LitePal.getContext();
            helper = new SQLiteOpenHelper(helperContext, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
