package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Stand-in for Android's media provider (MediaStore, authority "media") under Robolectric, which has
 * none: each query of content://media/external/{images,audio,video}/media scans the files under
 * external storage (Environment.getExternalStorageDirectory()) into an SQLite table with the columns
 * _id, _display_name, _data, _size, title and mime_type, then runs the caller's projection,
 * selection and sort order on it, as the platform's provider runs them on its database. Hidden files
 * and directories are skipped, as the platform's scanner skips them. content://media/external/images/
 * thumbnails is a table (_id, image_id, _data, kind, width, height) of MINI_KIND thumbnails: each
 * scanned image scaled down to fit 512x384 and saved as JPEG under DCIM/.thumbnails.
 * Register it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {

	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "webm", "ts");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> segments = uri.getPathSegments();
		String kind = segments.size() >= 2 ? segments.get(1) : "";
		List<String> extensions = "images".equals(kind) ? IMAGES
				: "audio".equals(kind) ? AUDIO : "video".equals(kind) ? VIDEO : null;
		if (extensions == null) {
			throw new IllegalArgumentException("media stand-in: no table for " + uri);
		}
		db.execSQL("DROP TABLE IF EXISTS files");
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, _size INTEGER,"
				+ " title TEXT, mime_type TEXT)");
		scan(Environment.getExternalStorageDirectory(), kind, extensions);
		if (segments.size() >= 3 && "thumbnails".equals(segments.get(2))) {
			if (!"images".equals(kind)) {
				throw new IllegalArgumentException("media stand-in: no table for " + uri);
			}
			thumbnails();
			return db.query("thumbnails", projection, selection, selectionArgs, null, null, sortOrder);
		}
		return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private void thumbnails() {
		db.execSQL("DROP TABLE IF EXISTS thumbnails");
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT, kind INTEGER,"
				+ " width INTEGER, height INTEGER)");
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
		dir.mkdirs();
		Cursor images = db.query("files", new String[] { "_id", "_data" }, null, null, null, null, null);
		while (images.moveToNext()) {
			try {
				BufferedImage image = ImageIO.read(new File(images.getString(1)));
				if (image == null) {
					continue;
				}
				double scale = Math.min(1, Math.min(512.0 / image.getWidth(), 384.0 / image.getHeight()));
				int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
				int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
				BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				thumb.createGraphics().drawImage(image, 0, 0, width, height, null);
				File out = new File(dir, images.getLong(0) + ".jpg");
				ImageIO.write(thumb, "jpg", out);
				ContentValues row = new ContentValues();
				row.put("image_id", images.getLong(0));
				row.put("_data", out.getAbsolutePath());
				row.put("kind", 1);
				row.put("width", width);
				row.put("height", height);
				db.insert("thumbnails", null, row);
			} catch (IOException e) {
				// not a decodable image: the platform makes no thumbnail either
			}
		}
		images.close();
	}

	private void scan(File dir, String kind, List<String> extensions) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isHidden()) {
				continue;
			}
			if (f.isDirectory()) {
				scan(f, kind, extensions);
				continue;
			}
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
			if (extensions.contains(extension)) {
				ContentValues row = new ContentValues();
				row.put("_display_name", name);
				row.put("_data", f.getAbsolutePath());
				row.put("_size", f.length());
				row.put("title", dot < 0 ? name : name.substring(0, dot));
				// The MIME type comes from the extension, so .jpg gives image/jpg and .mp3
				// audio/mp3, unlike the platform's provider, which gives image/jpeg and
				// audio/mpeg.
				row.put("mime_type", ("images".equals(kind) ? "image" : kind) + "/" + extension);
				db.insert("files", null, row);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI in this stub, unlike the platform's provider, which gives the MIME
		// type of the table or row.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes throw here, unlike the platform's provider, which supports insert, delete and
		// update.
		throw new UnsupportedOperationException("media stand-in: files are scanned, not inserted");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("media stand-in: files are scanned, not deleted");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("media stand-in: files are scanned, not updated");
	}
}
