/*
 * Deletes a file for an activity and reports progress through DeleteCallback, with every callback
 * posted to the main thread. deleteFile first tries a plain File.delete on a background thread.
 * When that fails for a path under the external SD card, it deletes through the Storage Access
 * Framework tree URI stored under the "sd_uri" preference. Without a usable grant, the route
 * depends on the API level: on 24 and up it asks removable volumes for access, on 19 it deletes
 * through a content URI, and on 20 to 23 it shows a dialog that opens the folder picker. The file
 * waits in pendingFile until the host forwards its result to onActivityResult, which stores the
 * grant and calls deleteFile again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;

import java.io.File;
import java.util.List;

public class ActivityFileDeleter {
    /**
     * Starts the access requests and hosts the dialog; set to null by clear().
     */
    private Activity activity;
    private DeleteCallback callback;
    /**
     * Set when a picker or volume request returns OK and never reset, so a later document delete
     * that still fails reports onDeleteFailed instead of asking for access again.
     */
    private boolean permissionGranted;
    /**
     * Holds the file whose delete waits for the user's grant; onActivityResult and the dialog's
     * Cancel button both read it.
     */
    private File pendingFile;

    public ActivityFileDeleter(Activity activity, DeleteCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * onStarted is posted before any work begins.
     */
    public void deleteFile(final File file) {
        notifyStarted();
        // A null or absent file counts as already deleted, so it is reported as deleted with no
        // background work.
        if (file == null || !file.exists()) {
            notifyDeleted(file);
        } else {
            MyApplication.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The SD-card route is tried only after the plain delete has failed.
                    if(file.delete()){
                        notifyDeleted(file);
                    }else{
                        String sd = StorageVolumes.getExternalSdPath();
                        // The SD root may appear anywhere in the path, since contains is used; any
                        // other failed delete is reported as failed.
                        if(sd!=null&&file.getAbsolutePath().contains(sd)){
                            // Persisted tree URIs need API 19, so older devices report failure
                            // here.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                                // A true result only means a tree URI is stored, not that this URI
                                // covers the file, so the document delete can still fail.
                                if (ensureSdUriPermission()) {
                                    if (deleteDocumentFile(file, sd)) {
                                        notifyDeleted(file);
                                    }else{
                                        // Trace: a stored URI that no longer grants access makes
                                        // the delete fail while permissionGranted is false, so
                                        // access is requested. After an OK result,
                                        // onActivityResult sets the flag and retries, and a second
                                        // failure ends in onDeleteFailed.
                                        if (!permissionGranted) {
                                            fallbackDelete();
                                        } else {
                                            notifyFailed(file);
                                        }
                                    }
                                }else{
                                    fallbackDelete();
                                }
                            }else{
                                notifyFailed(file);
                            }
                        }else {
                            notifyFailed(file);
                        }
                    }
                }

                // Runs on the background thread. It posts onPermissionNeeded and records
                // pendingFile before choosing a route by exact API level: 24 and up requests
                // volume access, 19 deletes through a resolved content URI, and 20 to 23 shows the
                // dialog.
                private void fallbackDelete(){
                    notifyPermissionNeeded();
                    pendingFile = file;
                    if (Build.VERSION.SDK_INT >= 24) {
                        requestRemovableVolumeAccess();
                    } else if (Build.VERSION.SDK_INT == 19) {
                        deleteViaResolver(file);
                    }else {
                        showPermissionDialog();
                    }
                }
            });
        }
    }

    /**
     * The delete counts as done when the resolver reports at least one removed row: 1 row gives
     * onDeleted and 0 gives onDeleteFailed.
     */
    private void deleteViaResolver(File file) {
        Uri contentUri = FileUriResolver.getContentUri(MyApplication.getInstance(), file.getAbsolutePath());
        // A null content URI fails the delete, so the caller still gets a final result.
        if (contentUri != null) {
            int deletedRows = MyApplication.getInstance().getContentResolver().delete(contentUri, null, null);
            if (deletedRows > 0) {
                notifyDeleted(file);
            } else {
                notifyFailed(file);
            }
        } else {
            notifyFailed(file);
        }
    }


    /**
     * Like the three notifiers below, this reads callback only when the post runs on the main
     * thread, so a clear() that comes first suppresses the call.
     */
    private void notifyDeleted(final File file) {
        MyApplication.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    callback.onDeleted(file);
                }
            }
        });
    }

    private void notifyFailed(final File file) {
        MyApplication.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    callback.onDeleteFailed(file);
                }
            }
        });
    }

    private void notifyPermissionNeeded(){
        MyApplication.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    callback.onPermissionNeeded();
                }
            }
        });
    }

    private void notifyStarted(){
        MyApplication.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    callback.onStarted();
                }
            }
        });
    }

    /**
     * Returns false when no tree URI is stored, when the file cannot be found under the tree, or
     * when DocumentFile.delete fails.
     */
    private boolean deleteDocumentFile(File file, String sd) {
        String uri = AppPrefs.loadString("sd_uri", null);
        if (uri == null) {
            return false;
        }
        DocumentFile documentFile = findDocumentFile(file, uri, sd);
        if (documentFile != null && documentFile.delete()) {
            return true;
        }
        return false;
    }

    /**
     * Takes the path relative to the SD root by cutting the root and its separator, then resolves
     * it one name at a time from the tree root. For example, root "/storage/X" and file
     * "/storage/X/Movies/a.mp4" give "Movies/a.mp4", which is looked up as Movies and then a.mp4.
     */
    private DocumentFile findDocumentFile(File file, String uri, String sd) {
        String relativePath = null;
        if (sd != null && file.getAbsolutePath().contains(sd)) {
            relativePath = file.getAbsolutePath().substring(sd.length() + 1);
        }
        if (relativePath == null) {
            return null;
        }
        DocumentFile child = null;
        DocumentFile parent = DocumentFile.fromTreeUri(MyApplication.getInstance(), Uri.parse(uri));
        // A name with no slash is looked up directly in the tree root.
        if (relativePath.contains("/")) {
            String[] segments = relativePath.split("/");
            for (String segment : segments) {
                // A missing segment ends the lookup, so no same-named file of another folder is
                // found.
                child = parent.findFile(segment);
                if (child == null) {
                    return null;
                }
                parent = child;
            }
            return child;
        } else {
            return parent.findFile(relativePath);
        }
    }

    @TargetApi(19)
    private boolean ensureSdUriPermission() {
        // Any stored URI counts as a grant; the persisted list is not checked against it.
        String sdUri = AppPrefs.loadString("sd_uri", null);
        if (sdUri != null) {
            return true;
        }
        // The first persisted grant with write access is adopted and saved, whichever tree it
        // points at.
        List<UriPermission> list = MyApplication.getInstance().getContentResolver().getPersistedUriPermissions();
        if (list != null&&!list.isEmpty()) {
            for (UriPermission permission : list) {
                if (permission.isWritePermission()) {
                    AppPrefs.saveString("sd_uri", permission.getUri().toString());
                    return true;
                }
            }
        }
        return false;
    }

    @TargetApi(24)
    private void requestRemovableVolumeAccess() {
        StorageManager sm = (StorageManager) MyApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> svs = sm.getStorageVolumes();
        // No request once clear() has dropped the activity.
        final Activity host = activity;
        if (svs != null && host != null) {
            for (final StorageVolume sv : svs) {
                if (sv.isRemovable()) {
                    final Intent intent = sv.createAccessIntent(null);
                    host.startActivityForResult(intent, 23);
                }
            }
        }
    }

    /**
     * Returns without any callback when there is no usable activity. The dialog cannot be
     * cancelled, so it closes only through Allow, which opens the picker, or Cancel, which reports
     * pendingFile as failed.
     */
    private void showPermissionDialog(){
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MyApplication.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                final View v = View.inflate(activity, R.layout.ext_sd_perm_layout, null);
                String sd = StorageVolumes.getExternalSdPath();
                TextView tipsView = v.findViewById(R.id.sd_tips);
                // The SD path fills the string's placeholder, or an empty string when it is
                // unknown; Html.fromHtml renders the string's markup.
                tipsView.setText(Html.fromHtml(activity.getString(R.string.ext_sd_permi, sd == null ? "" : sd)));
                new AlertDialog.Builder(activity)
                        .setView(v)
                        .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openDocumentTree();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyFailed(pendingFile);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

    }

    /**
     * Uses the same request code 23 as the volume requests, so onActivityResult handles both
     * routes alike.
     */
    private void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, 23);
    }

    @TargetApi(19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 23
                && resultCode == Activity.RESULT_OK) {
            permissionGranted = true;
            ContentResolver resolver = activity.getApplicationContext().getContentResolver();
            final int flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            Uri uri = data.getData();
            // flags holds only the write flag, so the mask yields FLAG_GRANT_WRITE_URI_PERMISSION
            // alone, and no read grant is persisted.
            int freq = flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            resolver.takePersistableUriPermission(uri, freq);
            AppPrefs.saveString("sd_uri", uri.toString());
            if(pendingFile!=null){
                deleteFile(pendingFile);
            }
        }else{
            notifyFailed(pendingFile);
        }
    }

    /**
     * Posts that are still queued skip their callback afterwards, but a background delete that has
     * already started still runs.
     */
    public void clear(){
        activity = null;
        callback = null;
    }


    /**
     * Each method is called on the main thread; onDeleted also fires for a null or absent file, so
     * its argument may be null.
     */
    public interface DeleteCallback{
        void onStarted();
        void onDeleted(File file);
        void onDeleteFailed(File file);
        void onPermissionNeeded();
    }
}
