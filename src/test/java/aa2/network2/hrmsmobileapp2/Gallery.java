package aa2.network2.hrmsmobileapp2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's media store, the gallery's pictures (MediaStore.Images), which
 * Robolectric leaves out. It keeps to the rules of Android 10 and later: an app may not set
 * "_data", the MIME type must be a known image type, and each new entry gets its own file in
 * Pictures, which the app writes through the entry's Uri. Queries give any column that the entry
 * holds, "_data" (the file's path) among them.
 */
public class Gallery extends ContentProvider {
    private static final List<String> IMAGE_TYPES = Arrays.asList("image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp");
    final Map<Long, ContentValues> images = new LinkedHashMap<Long, ContentValues>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.containsKey(MediaStore.MediaColumns.DATA)) throw new IllegalArgumentException("Mutation of _data is not allowed.");
        String type = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (!IMAGE_TYPES.contains(type)) throw new IllegalArgumentException("Unsupported MIME type " + type);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + "." + type.substring(6).replace("jpeg", "jpg");
        File file = new File(pictures, name);
        for (int n = 1; file.exists(); n++) file = new File(pictures, name.replace(".", " (" + n + ")."));
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        long id = nextId++;
        images.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The entry of an item's Uri, or null for the collection or an unknown item. */
    private ContentValues row(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+") ? images.get(ContentUris.parseId(uri)) : null;
    }

    /** The file of the entry, that the app writes or reads. */
    File file(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : new File(row.getAsString(MediaStore.MediaColumns.DATA));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = row(uri);
        if (row == null) return cursor;
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
        cursor.addRow(values);
        return cursor;
    }

    /** The collection's type, or the type of one entry. */
    @Override
    public String getType(Uri uri) {
        if (!uri.getLastPathSegment().matches("\\d+")) return "vnd.android.cursor.dir/image";
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
