package androidx.core.content;

// Stand-in for androidx's FileProvider (androidx.core), which isn't served here. It gives what
// this app uses of it: getUriForFile, and what the framework calls to open a shared file (openFile,
// query for display name and size, getType). Paths come from the provider's meta-data
// "android.support.FILE_PROVIDER_PATHS"; <files-path> and <cache-path> entries are read.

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
	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

	private HashMap<String, File> roots;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		super.attachInfo(context, info);
		roots = getRoots(context, info.authority.split(";")[0]);
	}

	/** A content URI for file, e.g. content://authority/files/report.html for files/report.html. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		HashMap<String, File> roots = getRoots(context, authority);
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		for (Map.Entry<String, File> root : roots.entrySet()) {
			String rootPath = root.getValue().getPath();
			if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
				String rest = path.substring(Math.min(path.length(), rootPath.length() + 1));
				return new Uri.Builder().scheme("content").authority(authority)
						.encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(rest, "/")).build();
			}
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + path);
	}

	/** Tag to root directory, read from the provider's meta-data each time. */
	private static HashMap<String, File> getRoots(Context context, String authority) {
		HashMap<String, File> roots = new HashMap<String, File>();
		PackageManager pm = context.getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null)
			throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
		XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
		if (in == null)
			throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
		try {
			int type;
			while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG)
					continue;
				File base = null;
				if ("files-path".equals(in.getName()))
					base = context.getFilesDir();
				else if ("cache-path".equals(in.getName()))
					base = context.getCacheDir();
				if (base != null) {
					String name = in.getAttributeValue(null, "name");
					String path = in.getAttributeValue(null, "path");
					roots.put(name, new File(base, path == null ? "." : path).getCanonicalFile());
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
		} finally {
			in.close();
		}
		return roots;
	}

	/** The file a URI made by getUriForFile stands for; it must lie inside its root. */
	private File getFileForUri(Uri uri) {
		String path = uri.getEncodedPath();
		int split = path.indexOf('/', 1);
		String tag = Uri.decode(path.substring(1, split < 0 ? path.length() : split));
		File root = roots.get(tag);
		if (root == null)
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		File file = new File(root, split < 0 ? "" : Uri.decode(path.substring(split + 1)));
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		if (!file.getPath().equals(root.getPath()) && !file.getPath().startsWith(root.getPath() + "/"))
			throw new SecurityException("Resolved path jumped beyond configured root");
		return file;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = getFileForUri(uri);
		if (projection == null)
			projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
		String[] cols = new String[projection.length];
		Object[] values = new Object[projection.length];
		int i = 0;
		for (String col : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(col)) {
				cols[i] = OpenableColumns.DISPLAY_NAME;
				values[i++] = file.getName();
			} else if (OpenableColumns.SIZE.equals(col)) {
				cols[i] = OpenableColumns.SIZE;
				values[i++] = file.length();
			}
		}
		String[] outCols = new String[i];
		Object[] outValues = new Object[i];
		System.arraycopy(cols, 0, outCols, 0, i);
		System.arraycopy(values, 0, outValues, 0, i);
		MatrixCursor cursor = new MatrixCursor(outCols, 1);
		cursor.addRow(outValues);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		File file = getFileForUri(uri);
		int dot = file.getName().lastIndexOf('.');
		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dot + 1));
			if (mime != null)
				return mime;
		}
		return "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getFileForUri(uri).delete() ? 1 : 0;
	}
}
