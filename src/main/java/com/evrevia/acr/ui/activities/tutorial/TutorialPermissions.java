/*
 * Runs the permission step of the tutorial. The continue button requests the missing permissions,
 * and the result handler re-checks their status and either moves on or shows a dialog that cannot
 * be dismissed. A required denial offers only to retry, while an optional denial also allows
 * skipping. The retry button asks again or opens the app settings page, depending on whether any
 * denied permission may still show a rationale. onStart leaves the screen whenever no required
 * permission is denied, which also covers coming back from the settings page.
 */
package com.evrevia.acr.ui.activities.tutorial;

import com.evrevia.acr.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import com.evrevia.acr.ui.activities.BaseActivity;
import com.evrevia.acr.navigation.Navigator;
import utils.DeviceUtils;
import utils.PermissionHelper;

/**
 * Asks for the permissions the app needs.
 * When they are denied, a dialog offers to ask again or to open the app settings page.
 */

public class TutorialPermissions extends BaseActivity {

    private void requestPermissions() {
        // Passed in empty; whatever checkPermissions leaves in it is what gets requested, under
        // request code 10, which onRequestPermissionsResult checks for.
        List<String> needPermissions = new ArrayList<>();
        if (PermissionHelper.checkPermissions(this, needPermissions) != PermissionHelper.PermissionStatus.GRANTED) {
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), 10);
        }
    }

    private void goToNextScreen() {
        // Both the all-granted path and the skip button end here, so the tutorial is marked done
        // either way before the next screen opens.
        DeviceUtils.markTutorialDone(TutorialPermissions.this);
        Navigator.showNext(TutorialPermissions.this);
    }

    /**
     * True only for the REQUIRED_DENIED status; onStart uses it to decide whether this screen is
     * shown at all.
     */
    public static boolean hasRequiredDenied(Context context) {
        return PermissionHelper.checkPermissions(context, null) == PermissionHelper.PermissionStatus.REQUIRED_DENIED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissionsLayout);

        View continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The overall status comes from a fresh check, while grantResults is only used to work out
        // the rationale flag below.
        PermissionHelper.PermissionStatus status = PermissionHelper.checkPermissions(this, null);

        if (requestCode == 10) {

            // Find whether should show rationale
            boolean shouldShowRationale = false;
            // The flag ends true if at least one denied permission still allows a rationale; e.g.
            // results {granted, denied with rationale, denied without} give true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRationale ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        shouldShowRationale = true;
                    }
                }
            }

            // GRANTED goes straight on; any denial builds a non-cancelable dialog, so the user
            // must press one of its buttons.
            if (status != PermissionHelper.PermissionStatus.GRANTED) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                switch(status) {
                    case REQUIRED_DENIED:
                        builder.setMessage(R.string.permissionsRequiredMessage);
                        // Copied into a final local so the anonymous listener can capture it.
                        final boolean requiredRationale = shouldShowRationale;
                        builder.setPositiveButton(R.string.allowButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When a rationale is possible, the system prompt is requested
                                // again; otherwise the button opens the app settings page.
                                if (requiredRationale) {
                                    requestPermissions();
                                } else {
                                    PermissionHelper.openAppSettings(TutorialPermissions.this);
                                }
                            }
                        });
                        break;
                    // Unlike the required case, this dialog adds a skip button, so denied optional
                    // permissions never block the tutorial.
                    case OPTIONAL_DENIED:
                        builder.setMessage(R.string.permissionsOptionalMessage);
                        final boolean optionalRationale = shouldShowRationale;
                        builder.setPositiveButton(R.string.allowButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (optionalRationale) {
                                    requestPermissions();
                                } else {
                                    PermissionHelper.openAppSettings(TutorialPermissions.this);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.skipButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToNextScreen();
                            }
                        });
                        break;
                }
                builder.create().show();
            } else {
                goToNextScreen();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!hasRequiredDenied(this)) {
            // Skip this screen when no required permission is denied
            goToNextScreen();
        }
    }
}
