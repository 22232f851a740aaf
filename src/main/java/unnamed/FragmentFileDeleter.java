/*
 * Deletes a file for a support Fragment and posts each DeleteCallback call to the main thread. A
 * background File.delete is tried first. If it fails for a file on the external SD card, the code
 * deletes through the tree URI saved as "sd_uri". Lacking a grant, it requests removable-volume
 * access on API 24 and up, deletes through a content URI on 19, and prompts with a dialog that
 * opens the folder picker on 20 to 23. The file waits in pendingFile until the fragment's
 * forwarded onActivityResult saves the grant and calls deleteFile again.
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
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;

import java.io.File;
import java.util.List;

public class FragmentFileDeleter {
    /**
     * Starts access requests and supplies the activity for the dialog; set to null by clear().
     */
    private Fragment fragment;
    private DeleteCallback callback;
    /**
     * Becomes true once a request returns OK and is never reset, so a retried document delete that
     * fails ends in onDeleteFailed rather than a new request.
     */
    private boolean permissionGranted;
    /**
     * Holds the file awaiting the user's grant, for onActivityResult and the dialog's Cancel
     * button.
     */
    private File pendingFile;

    public FragmentFileDeleter(Fragment fragment, DeleteCallback callback){
        this.fragment = fragment;
        this.callback = callback;
    }

    /**
     * onStarted is posted first; a null or absent file is reported as deleted right away, with no
     * background work.
     */
    public void deleteFile(final File file) {
        notifyStarted();
        if (file == null || !file.exists()) {
            notifyDeleted(file);
        } else {
            MyApplication.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The SD-card route is attempted only when this plain delete fails.
                    if(file.delete()){
                        notifyDeleted(file);
                    }else{
                        String sd = StorageVolumes.getExternalSdPath();
                        // The SD root is matched with contains anywhere in the path; any other
                        // failed delete is reported as failed.
                        if(sd!=null&&file.getAbsolutePath().contains(sd)){
                            // Below API 19 there are no persisted tree grants, so the delete
                            // fails.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                                // True only means some tree URI is stored; it may not cover this
                                // file.
                                if (ensureSdUriPermission()) {
                                    if (deleteDocumentFile(file, sd)) {
                                        notifyDeleted(file);
                                    }else{
                                        // Trace: a saved URI that no longer grants access fails
                                        // here with the flag false, so access is requested. After
                                        // an OK result sets the flag and retries, a second failure
                                        // reports onDeleteFailed.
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

                // Runs on the background thread. It posts onPermissionNeeded and stores
                // pendingFile, then picks a route by exact API level: volume requests on 24 and
                // up, a resolver delete on 19, and the prompt on 20 to 23.
                private void fallbackDelete(){
                    notifyPermissionNeeded();
                    pendingFile = file;
                    if (Build.VERSION.SDK_INT >= 24) {
                        requestRemovableVolumeAccess();
                    } else if (Build.VERSION.SDK_INT == 19) {
                        deleteViaResolver(file);
                    }else {
                        promptPermission();
                    }
                }
            });
        }
    }

    /**
     * One or more removed rows count as success: 1 gives onDeleted and 0 gives onDeleteFailed.
     */
    private void deleteViaResolver(File file) {
        Uri contentUri = FileUriResolver.getContentUri(MyApplication.getInstance(), file.getAbsolutePath());
        // If no content URI is found the delete fails, so the caller still gets a final result.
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
     * This and the notifiers below check callback only when the post runs on the main thread, so
     * clear() before that point silences the call.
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
     * False when no tree URI is saved, when the file is not found in the tree, or when
     * DocumentFile.delete fails.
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
     * Cuts the SD root and the following separator off the absolute path, then walks the tree name
     * by name. For example, root "/storage/X" and "/storage/X/DCIM/b.jpg" give "DCIM/b.jpg", which
     * is found as DCIM and then b.jpg.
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
        // A single name is looked up straight in the tree root.
        if (relativePath.contains("/")) {
            String[] segments = relativePath.split("/");
            for (String segment : segments) {
                // A missing segment ends the lookup, so no same-named file of a higher folder is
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
        // A saved URI is accepted without comparing it to the persisted grants.
        String sdUri = AppPrefs.loadString("sd_uri", null);
        if (sdUri != null) {
            return true;
        }
        // Otherwise the first persisted grant that allows writing is saved and used, whatever tree
        // it names.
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
        // No request once clear() has dropped the fragment or it has left its activity.
        final Fragment host = fragment;
        if (svs != null && host != null && host.isAdded()) {
            for (final StorageVolume sv : svs) {
                if (sv.isRemovable()) {
                    final Intent intent = sv.createAccessIntent(null);
                    host.startActivityForResult(intent, 23);
                }
            }
        }
    }

    /**
     * Ends with no callback when the fragment is cleared, detached or its activity is finishing.
     */
    private void promptPermission() {
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        showPermissionDialog();
    }

    /**
     * The dialog cannot be cancelled: Allow opens the folder picker and Cancel reports pendingFile
     * as failed.
     */
    private void showPermissionDialog(){
        MyApplication.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                final View v = View.inflate(fragment.getActivity(), R.layout.ext_sd_perm_layout, null);
                String sd = StorageVolumes.getExternalSdPath();
                TextView tipsView = v.findViewById(R.id.sd_tips);
                // The placeholder takes the SD path, or an empty string when it is unknown;
                // Html.fromHtml renders the string's markup.
                tipsView.setText(Html.fromHtml(fragment.getString(R.string.ext_sd_permi, sd == null ? "" : sd)));
                new AlertDialog.Builder(fragment.getActivity())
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
     * Shares request code 23 with the volume requests, so a single result handler covers both.
     */
    private void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        fragment.startActivityForResult(intent, 23);
    }

    @TargetApi(19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 23
                && resultCode == Activity.RESULT_OK) {
            permissionGranted = true;
            ContentResolver resolver = fragment.getActivity().getApplicationContext().getContentResolver();
            final int flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            Uri uri = data.getData();
            // Masking flags, which hold only the write bit, leaves FLAG_GRANT_WRITE_URI_PERMISSION
            // alone, so no read grant is taken.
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
     * Queued posts then skip the callback; a background delete already in progress still runs.
     */
    public void clear(){
        fragment = null;
        callback = null;
    }


    /**
     * Each method is called on the main thread; onDeleted may receive null, because a null file is
     * reported as deleted.
     */
    public interface DeleteCallback{
        void onStarted();
        void onDeleted(File file);
        void onDeleteFailed(File file);
        void onPermissionNeeded();
    }
}
