package jp.jalvodor.KanjiApp.game.reword;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaProvider for the tests, registered for the "media" authority: it keeps each
 * inserted row and stores the bytes written to the row's Uri in a file. With refuse set it fails
 * to open the Uri, as a device whose shared storage is unavailable does.
 */
public class MediaStoreStandIn extends ContentProvider {

    final List<ContentValues> rows = new ArrayList<>();
    boolean refuse;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (refuse) {
            throw new FileNotFoundException("shared storage unavailable");
        }
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)),
                ParcelFileDescriptor.parseMode(mode));
    }

    File file(long id) {
        return new File(getContext().getFilesDir(), "media_" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
