// Stand-in for LitePal (org.litepal, not served here): initialize and findAll over the SQLite
// database opened by tablemanager.Connector; one table per model class, named after the class.
package org.litepal;

import android.content.Context;
import android.database.Cursor;

import org.litepal.crud.LitePalSupport;
import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;

public class LitePal {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Call LitePal.initialize(context) first");
        }
        return context;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        String table = LitePalSupport.tableOf(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = Connector.getDatabase().query(table, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                ((LitePalSupport) model).readFrom(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
