/*
 * Base fragment that supplies an ad strip and the decision on whether banners show, together with
 * Dropbox upload, folder-listing and download flows. Each request method records the pending
 * operation and calls `DropboxClient.linkDropBox`. If that returns false, the operation runs at
 * once. Otherwise it stays stored, and `onResume` runs it when the user comes back from linking.
 * The static `resumecount` is reset to 0 by each request and pushed to 1000 by the directory and
 * download completion callbacks, which limits how many resumes can restart a stored operation.
 * Results are forwarded to the `FragmentFile` found by tag.
 */
package com.privavio.vb;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class FragmentWithAd extends Fragment implements DropboxReceiver {
	
	/**
	 * Age in days that the oldest app file must exceed before banners are shown.
	 */
	final static long DAYS_TO_ADS = 180;
	static boolean AD_WARNING_SHOWN = false;
	static boolean SHOW_BANNER_ADS_EVERYWHERE = false;
	
	private AdvtImpl mAI;
   
    /**
     * Shared by all instances and created on first use.
     */
    static Random rr = null;

    public static int getRandom(int len) {
    	if (rr == null) 
    		rr = new Random();
    	// Returns a value from 0 to len-1; `len` must be positive.
    	return rr.nextInt(len);
    }
    
   
    /**
     * A purchase of the no-ad option always disables banners. Otherwise banners show only when the
     * oldest file in the app's files directory predates the cutoff.
     */
    public static void setShowBanners(Activity a) {
    	SHOW_BANNER_ADS_EVERYWHERE = true;
    	if (DataPurchased.getInstance().getNoAd()) {
    		SHOW_BANNER_ADS_EVERYWHERE = false;
    		return;
    	}
    	Date d = new Date();
    	// The `L` suffix keeps the product in long arithmetic: 1000*60*60*24*180 = 15,552,000,000,
    	// which is too large for an int.
    	long mSixMonthsAgo = 1000 * 60L * 60L * 24L * DAYS_TO_ADS;
    	d.setTime(d.getTime() - mSixMonthsAgo); 
    	Date matchEnd = oldestFile(a);
    	SHOW_BANNER_ADS_EVERYWHERE = matchEnd.before(d);
    }
    
    /**
     * Starts from the current time, so an empty directory or a failure returns "now", and banners
     * stay off.
     */
    private static Date oldestFile (final Activity a) {
    	Date d = new Date();
    	try {
			File dir = a.getFilesDir();
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
			    	if (d.getTime() > f.lastModified())
			    		d.setTime(f.lastModified());
				}
			}
    	}
    	catch (Exception e) {
    		Log.w("EE", e.toString());
    	}
        return d;
    }
    
    
	public FragmentWithAd() {
		super();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAd();
	}	


	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
	
	/**
	 * Creates the ad helper lazily, then asks it for the strip for this activity.
	 */
	public LinearLayout makeAdLL() {
		if (mAI == null)
			mAI = new AdvtImpl();
		return mAI.makeAdLL(this.getActivity());		
	}
	
	void stopAd() {
		if (mAI != null)
			mAI.stopAd();
	}
	
	void loadInterstitial(Activity a) {
		if (mAI == null)
			mAI = new AdvtImpl();
	}
	
	void showInterstitial() {
		if (mAI == null)
			mAI = new AdvtImpl();
	}
	
	
	
	
	/**
	 * Parallel lists: local file name i is uploaded to Dropbox path i.
	 */
	private List<String> uploadTarget = null, uploadTarget2 = null;
	public Metadata doingDownload;
	private boolean gettingDirectory = false;
	/**
	 * Static, so it is shared across every fragment of this kind.
	 */
	private static int resumecount = 0;
	
	/**
	 * Only the first two resumes after a request can continue it, and only once an access token
	 * exists. Upload takes priority, then the directory listing, then the download.
	 */
	@Override
    public void onResume() {
        super.onResume();

        // only the first resumes after a Dropbox request carry it on
        if (++resumecount > 2)
        	return;
        
        if (DropboxClient.getAccessToken(getActivity()) != null) { // linked to Dropbox
        	if (this.uploadTarget != null && uploadTarget.size() > 0) {
        		doUpload(uploadTarget, uploadTarget2);
        		this.uploadTarget = null;
        		this.uploadTarget2 = null;
        	}
        	else if (this.gettingDirectory)
        		loadDirectory();
        	else if (this.doingDownload != null)
        		downloadFile((FileMetadata)doingDownload);
        }
    }
    
    /**
     * `dir2` must have at least as many entries as `dir1`.
     */
    private void doUpload(List<String> dir1, List<String> dir2) {
    	Log.d("DROP", "DIR1:"+dir1+"  DB:"+dir2);
    	for (int i=0; i<dir1.size(); i++) {
    		String fileNameEd = dir1.get(i);
    		File file = new File(getActivity().getFilesDir(), fileNameEd);
    		String pathInDropbox = dir2.get(i);
    		uploadFile(file, pathInDropbox);
    	}      	
    }
    
    /**
     * Shows a spinner that cannot be cancelled. Both callbacks dismiss it before reporting the
     * outcome.
     */
    private void uploadFile(final File localFile, final String pathInDropbox) {
    	Log.d("DROP", "Uploading "+localFile+" to be put on dropbox as "+pathInDropbox);
    	final ProgressDialog dialog = new ProgressDialog(getActivity());
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dialog.setCancelable(false);
    	dialog.setMessage("Uploading");
    	dialog.show();
        new DropboxUpload(DropboxClient.getClient(getActivity()), new DropboxUpload.Callback() {
			@Override public void onUploadComplete(FileMetadata result) {
				dialog.dismiss();
				Log.d("DROP", "Upload complete "+ localFile.toString());
				String m = result.getName() +
						" size " + result.getSize() +
						" modified " +
						DateFormat.getDateTimeInstance().format(result.getClientModified());
				Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
            }
			@Override public void onError(Exception e) {
				dialog.dismiss();
				Log.d("DROP", "Failed to upload file.", e);
				Toast.makeText(getActivity(), "An error has occurred", Toast.LENGTH_SHORT).show();
            }
        }).execute(localFile.getAbsolutePath() , pathInDropbox);		
    }
    
	/**
	 * Looks up the file fragment under either of two label tags. The result may be null if neither
	 * fragment is attached, or if this fragment itself no longer is.
	 */
	private FragmentFile getFragmentFile() {
		FragmentManager fm = this.getFragmentManager();
		if (fm == null)
			return null;
		Fragment ff = fm.findFragmentByTag(DataLabels.getInstance().getLabel(DataLabels.FILE_TAB_ABBR).getText());
		if (ff == null)
			ff = fm.findFragmentByTag(DataLabels.getInstance().getLabel(DataLabels.FILE_TAB).getText());
		return (FragmentFile)ff;
	}
	
	/**
	 * Lists the root folder (empty path) and passes the result to the file tab.
	 */
	protected void loadDirectory() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("Loading directory from Dropbox");
		dialog.show();
		new DropboxListDirectory(DropboxClient.getClient(getActivity()), new DropboxListDirectory.Callback() {
			
				@Override public void onDataLoaded(ListFolderResult result) {
					dialog.dismiss();
					try {
						Log.e("DROP", "Directory "+result);
						FragmentFile ff = getFragmentFile();
						if (ff != null)
							ff.gotFromDropbox("Directory", result);
						// Completion stops later resumes from repeating the listing.
						resumecount = 1000;  // ignore further resumes
					}
					catch (Exception e) {
						Log.e("DROP", e.toString(), e);
					}
			}
			@Override public void onError(Exception e) {
				dialog.dismiss();
				Log.e("DROP", "Failed to list folder.", e);
				Toast.makeText(getActivity(), "An error has occurred", Toast.LENGTH_SHORT).show();   
				resumecount = 1000;  // ignore further resumes
           }
        }).execute("");		
	}
	
	/**
	 * Uses the same names locally and on Dropbox.
	 */
	public boolean sendToDropbox(List<String> dir1) {
		return sendToDropbox(dir1, dir1);
	}
	
	/**
	 * A null `dir2` falls back to `dir1`. The pending targets are cleared once the upload has
	 * started immediately. The method always returns true.
	 */
	public boolean sendToDropbox(List<String> dir1, List<String> dir2) {
		resumecount = 0;
		this.uploadTarget = dir1;
		this.doingDownload = null;
		gettingDirectory = false;
		this.uploadTarget2 = dir2 == null? dir1 : dir2;
		if (!DropboxClient.linkDropBox(getActivity())) {
			// we are already linked!
			doUpload(dir1, this.uploadTarget2);
			this.uploadTarget = null;
			this.uploadTarget2 = null;			
		}
		return true;
	}
	
	public boolean getDirectoryFromDropbox() {
		resumecount = 0;
		this.uploadTarget = null;
		this.uploadTarget2 = null;
		this.doingDownload = null;
		gettingDirectory = true;
		if (!DropboxClient.linkDropBox(getActivity())) {
			// we are already linked!
			loadDirectory();
		}
		return true;
	}
	
	/**
	 * `file` is cast to `FileMetadata`, so it must describe a file rather than a folder.
	 */
	public boolean getFileFromDropbox(Metadata file) {
		resumecount = 0;
		this.uploadTarget = null;
		this.uploadTarget2 = null;
		this.doingDownload = file;
		gettingDirectory = false;
		if (!DropboxClient.linkDropBox(getActivity())) {
			downloadFile((FileMetadata)file);
		}
		return true;
	}
	
    private void downloadFile(final FileMetadata file) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dialog.setCancelable(false);
    	dialog.setMessage("Downloading");
    	dialog.show();
        new DropboxDownload(getActivity(), DropboxClient.getClient(getActivity()), new DropboxDownload.Callback() {
			@Override public void onDownloadComplete(ByteArrayOutputStream result) {
				dialog.dismiss();
				if (result != null) {
					Log.d("DROP", file.getName() + " "+result.size());
					FragmentFile ff = getFragmentFile();
					if (ff != null)
						ff.gotFromDropbox(file.getName(), result);
				}
				resumecount = 1000;  // ignore further resumes
			}
			@Override public void onError(Exception e) {
				dialog.dismiss();
				Log.e("DROP", "Failed to download file "+file.getName(), e);
				Toast.makeText(getActivity(),
                        "An error has occurred. Download failed for "+file.getName(),
                        Toast.LENGTH_SHORT)
                        .show();
				resumecount = 1000;  // ignore further resumes
            }
        })
        .execute(file);
    }
    
    /**
     * Default receiver that only logs; `o` must be non-null.
     */
    @Override public void gotFromDropbox(String fileName, Object o) {  // Any object to another component 
    	Log.e("WW", "Dropping onto the floor "+fileName+" "+o.toString());
    }

    public boolean isDropboxInstalled() {
    	return isInstalled("com.dropbox.android");
    }

	/**
	 * Detects an installed app by looking up its package, treating "not found" as not installed.
	 */
	public boolean isInstalled(String packageName) {
	    PackageManager pm = getActivity().getPackageManager();
	    boolean app_installed;
	    try {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }	    
	    return app_installed ;
	}
}
