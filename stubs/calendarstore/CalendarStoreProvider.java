// Stand-in for the device's calendar store, the system's CalendarContract provider: it keeps the
// rows of each table (calendars, events, reminders) in this instance, with only what
// CalendarManager calls.
package calendarstore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CalendarStoreProvider extends ContentProvider {
    /** Rows by _id, per table; a table is the Uri's first path segment. */
    private final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();

    private TreeMap<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new TreeMap<>());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** As on a device, only a sync adapter, flagged in the Uri, may add a calendar; else null. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = uri.getPathSegments().get(0);
        if (name.equals("calendars")
                && !uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)) return null;
        long id = lastIds.merge(name, 1L, Long::sum);
        table(uri).put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    /** Returns every row of the table, with _id and all columns stored in any of its rows. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // projection, selection and sortOrder are ignored, so every row and column comes back,
        // whereas the device's calendar provider filters, projects and sorts by them.
        TreeMap<Long, ContentValues> rows = table(uri);
        Set<String> columns = new LinkedHashSet<>();
        columns.add(BaseColumns._ID);
        for (ContentValues row : rows.values()) columns.addAll(row.keySet());
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            MatrixCursor.RowBuilder builder = cursor.newRow().add(BaseColumns._ID, row.getKey());
            for (String column : row.getValue().keySet()) builder.add(column, row.getValue().get(column));
        }
        return cursor;
    }

    /** Deletes the row of a Uri that ends in its _id; returns the count of rows removed. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection and its args are ignored here, unlike on a device.
        return table(uri).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub refuses updates, while the device's calendar provider applies them.
        throw new UnsupportedOperationException("update");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
