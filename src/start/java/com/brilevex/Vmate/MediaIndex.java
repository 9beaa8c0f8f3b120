package com.brilevex.Vmate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The host's media index (the phone's "media" provider, which its media scanner fills): it
 * answers the app's queries for the external images and videos with one row for each image or
 * video file on the phone's shared storage, newest first, in the asked columns. It knows a file's
 * id, path and dates; what it doesn't know (sizes, duration) is null.
 */
public class MediaIndex extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? "image/"
                : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? "video/" : null;
        if (kind == null) return null;
        List<File> files;
        try (Stream<Path> all = walk(Environment.getExternalStorageDirectory().toPath())) {
            files = all.map(Path::toFile).filter(f -> f.isFile() && type(f).startsWith(kind))
                    .sorted(Comparator.comparingLong(File::lastModified).reversed()).collect(Collectors.toList());
        } catch (IOException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED});
        for (File file : files) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.MediaColumns._ID, files.size() - cursor.getCount() + 1);
            row.add(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            row.add(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        }
        return cursor;
    }

    /** Every file under root, passing over the folders and files that can't be read. */
    private static Stream<Path> walk(Path root) throws IOException {
        List<Path> paths = new ArrayList<>();
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                paths.add(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                return FileVisitResult.CONTINUE;
            }
        });
        return paths.stream();
    }

    /** A file's MIME type from its extension, as the media scanner takes it; "" when none is known. */
    private static String type(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type == null ? "" : type;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
