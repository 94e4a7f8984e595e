/*
 * Keeps an in-memory SQLite database with an images table and a thumbnails table, and answers
 * query, insert, update, delete, getType and openFile on media URIs. `table` picks the table from
 * the URI's path segments. `where` and `args` add an _id condition when the URI ends in a row id,
 * so every operation accepts both collection and row URIs. Rows arrive through insert or through
 * `scan` (reached by `call("scan_file")`). `scan` describes an existing file and either updates
 * the row with the same path or inserts a new one. `openFile` reads a row's _data and opens that
 * file in the requested mode.
 */
package com.wu.main.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The phone's media store (authority "media") for the start: the images on its card, in the
 * columns of MediaStore.Images.Media, with their thumbnails' table (none made). Files come in as
 * Android's scanner takes them (scan_file, as MediaStore.scanFile calls it) or by insert, as
 * MediaStore.Images.Media.insertImage writes one (a new row gets a file under Pictures); a row's
 * file opens through openFile.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Created in `onCreate` with a null path, so the database lives only in memory and its rows go
     * when the provider does.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // _data is UNIQUE, so a second insert with the same path makes `insertOrThrow` throw.
        // `scan` avoids this by looking the path up first and updating instead.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
                + " _size INTEGER, mime_type TEXT, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0,"
                + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, picasa_id TEXT, is_pending INTEGER DEFAULT 0, description TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT, kind INTEGER,"
                + " width INTEGER, height INTEGER)");
        return true;
    }

    /** images or thumbnails, from .../images/media[/id] or .../images/thumbnails[/id] */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"images".equals(path.get(1))) {
            throw new IllegalArgumentException("not in this media store: " + uri);
        }
        return "media".equals(path.get(2)) ? "images" : "thumbnails";
    }

    /** The selection, narrowed to the uri's row if it names one. */
    private static String where(Uri uri, String selection) {
        // A fourth segment is a row id. For example, "title LIKE ?" becomes "(title LIKE ?) AND
        // _id=?". The parentheses keep an OR in the caller's selection from escaping the id
        // condition.
        if (uri.getPathSegments().size() < 4) return selection;
        return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 4) return args;
        // `Arrays.asList` is fixed-size, so the arguments are copied into an ArrayList first, and
        // null arguments start an empty list. The id goes last, matching the "_id=?" that `where`
        // puts last.
        List<String> all = new ArrayList<>(args == null ? new ArrayList<>() : Arrays.asList(args));
        all.add(uri.getLastPathSegment());
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Only images rows yield a type. A thumbnails URI, or a URI matching no row, gives null,
        // and a collection URI gives the first row's type.
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return "images".equals(table(uri)) && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so `describe` never changes the caller's ContentValues.
        ContentValues row = new ContentValues(values);
        // An images row without _data gets a path under Pictures, named by _display_name or by
        // current millis plus ".jpg". The file does not exist yet, so `describe` finds size 0,
        // time 0 and no bounds, and takes the mime type from the extension: a name ending ".jpg"
        // gives "image/jpeg".
        if ("images".equals(table(uri)) && row.getAsString("_data") == null) {
            String name = row.getAsString("_display_name");
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            File file = new File(dir, name != null ? name : System.currentTimeMillis() + ".jpg");
            // Creates the Pictures folder so the new row's file can later be written through
            // `openFile`.
            dir.mkdirs();
            describe(row, file);
        }
        // Throws a SQLException on a constraint failure, such as a duplicate _data.
        long id = db.insertOrThrow(table(uri), null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is always built on the external images URI, even for a thumbnails
        // insert.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Narrowed to the URI's row the same way as query. Unlike insert, update and delete send
        // no change notification.
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the first matching row's _data, and a URI with no row throws
        // FileNotFoundException. The parent folders are made so that a write mode from
        // `parseMode`, such as "w", can create the file.
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The scanner's call (scan_file with a path): the file's row, made or brought up to date. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Any other method, or a null path, returns an empty Bundle. A scanned picture's URI is
        // returned under `Intent.EXTRA_STREAM`.
        if ("scan_file".equals(method) && arg != null) {
            Uri uri = scan(new File(arg));
            if (uri != null) out.putParcelable(Intent.EXTRA_STREAM, uri);
        }
        return out;
    }

    /** Takes a picture file in, as the scanner does; null for what is not a picture. */
    public Uri scan(File file) {
        ContentValues row = new ContentValues();
        describe(row, file);
        // A file that is neither decodable nor named .jpg, .jpeg or .png gets
        // application/octet-stream. It is rejected here before anything is written.
        if (!row.getAsString("mime_type").startsWith("image/")) return null;
        try (Cursor c = db.query("images", new String[] {"_id"}, "_data=?", new String[] {file.getPath()}, null, null, null)) {
            // An existing row keeps its id and gets fresh columns. Otherwise the row is inserted,
            // and because it already carries _data, insert invents no new path.
            if (c.moveToFirst()) {
                db.update("images", row, "_id=?", new String[] {c.getString(0)});
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            }
        }
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The columns that a file gives: its path, name, size, type, picture size, folder (bucket) and times. */
    private static void describe(ContentValues row, File file) {
        // The extension is the text after the last dot, lowercased, so "Photo.JPG" gives "jpg". A
        // name with no dot gives the whole name, because `lastIndexOf` returns -1.
        String name = file.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read, filling outMimeType, outWidth and outHeight without allocating
        // pixels. A file that cannot be decoded leaves the width at -1, which the `max(0, …)`
        // calls below turn into 0.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        String parent = file.getParentFile().getPath();
        // date_added and date_modified are in seconds, while datetaken stays in milliseconds: 1500
        // ms gives 1.
        long seconds = file.lastModified() / 1000;
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        // The decoder's type comes first, and the extension only decides when the decoder found
        // none.
        row.put("mime_type", bounds.outMimeType != null ? bounds.outMimeType
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png" : "application/octet-stream");
        row.put("width", Math.max(0, bounds.outWidth));
        row.put("height", Math.max(0, bounds.outHeight));
        // The hash of the lowercased parent path, so two paths that differ only in case share one
        // bucket.
        row.put("bucket_id", String.valueOf(parent.toLowerCase(Locale.ROOT).hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("date_added", seconds);
        row.put("date_modified", seconds);
        row.put("datetaken", file.lastModified());
    }
}
