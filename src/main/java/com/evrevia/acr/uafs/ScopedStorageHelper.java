package com.evrevia.acr.uafs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.util.Consumer;

import com.evrevia.acr.database.CommonPreferences;

/** Lets the user pick the recordings folder with the system folder picker and keeps it. */
public class ScopedStorageHelper {
    static final int REQUEST_CODE = 4242;

    private final CommonPreferences prefs;
    private Consumer<Boolean> onFinished;

    public ScopedStorageHelper(Activity activity) {
        prefs = new CommonPreferences(activity);
    }

    public void setOnFinishedListener(Consumer<Boolean> listener) {
        onFinished = listener;
    }

    /** showAdvanced lets the picker show the device's internal storage. */
    public void selectFolder(Activity activity, boolean showAdvanced) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", showAdvanced);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Keeps the picked tree (and its access across restarts) and tells the listener. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        Uri tree = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (tree != null) {
            activity.getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            prefs.putString(Storage.FOLDER_KEY, tree.toString());
        }
        if (onFinished != null) onFinished.accept(tree != null);
    }
}
