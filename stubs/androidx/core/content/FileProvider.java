package androidx.core.content;

// Stand-in for androidx's FileProvider (androidx.core isn't served here), the base of the app's
// GenericFileProvider. It shares files of the app's files folder, the <files-path> entries of the
// provider's meta-data "android.support.FILE_PROVIDER_PATHS": getUriForFile gives
// content://<authority>/<name>/<file>, and openFile, query (name and size) and getType serve it.

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FileProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		for (Map.Entry<String, File> e : folders(context, authority).entrySet()) {
			String folder = e.getValue().getPath() + "/";
			if (path.startsWith(folder))
				return new Uri.Builder().scheme("content").authority(authority).appendPath(e.getKey())
						.appendEncodedPath(Uri.encode(path.substring(folder.length()), "/")).build();
		}
		throw new IllegalArgumentException(file + " is not in a shared folder");
	}

	/** The shared folders by name, as the provider's paths file gives them. */
	private static HashMap<String, File> folders(Context context, String authority) {
		HashMap<String, File> folders = new HashMap<String, File>();
		PackageManager pm = context.getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		XmlResourceParser in = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
		try {
			for (int t = in.next(); t != XmlPullParser.END_DOCUMENT; t = in.next()) {
				if (t == XmlPullParser.START_TAG && "files-path".equals(in.getName())) {
					String path = in.getAttributeValue(null, "path");
					folders.put(in.getAttributeValue(null, "name"),
							new File(context.getFilesDir(), path == null ? "" : path).getCanonicalFile());
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("paths of " + authority + " unreadable", e);
		} finally {
			in.close();
		}
		return folders;
	}

	private File fileOf(Uri uri) throws FileNotFoundException {
		File folder = folders(getContext(), uri.getAuthority()).get(uri.getPathSegments().get(0));
		if (folder == null)
			throw new FileNotFoundException(uri.toString());
		String path = uri.getPath();
		return new File(folder, path.substring(path.indexOf('/', 1) + 1));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			File file = fileOf(uri);
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[] {file.getName(), file.length()});
			return c;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "application/octet-stream" : type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
