/*
 * Hosts a ViralShareDialog built from the current InAppBilling state, shown only once
 * WRITE_EXTERNAL_STORAGE is held. onCreate shows the dialog at once if the permission is granted,
 * or requests it with request code 1. onRequestPermissionsResult shows the dialog on a grant. On a
 * denial it shows a non-cancelable explanation dialog whose retry asks again and whose deny
 * finishes the activity. The activity sets no layout of its own and finishes when the share dialog
 * is cancelled or dismissed.
 */
package com.rensatia.android.dextrlite.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.inapp.dialogs.ViralShareDialog;

public class ViralDialogTempActivity extends Activity {

    private static final String TAG = ViralDialogTempActivity.class.getSimpleName();

    /**
     * Created on the first denial and reused for later ones.
     */
    private Dialog permissionDialog;

    private void showViralDialog() {
        // Get the current state of the app
        InAppBilling.InAppState state = InAppBilling.getInstance(this).getState();

        // Creating a dialog
        final Dialog dialog = new ViralShareDialog(this, state);

        // Display the dialog
        if(dialog != null) {

            if(dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Back, an outside touch, and any dismiss made by the dialog itself all end the
            // activity.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ViralDialogTempActivity.this.finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the explanation dialog without showing it; onRequestPermissionsResult decides when it
     * appears.
     */
    private void createPermissionDialog() {

        permissionDialog = new Dialog(this);
        final Dialog dialog = permissionDialog;
        dialog.setContentView(R.layout.no_permission_alert_dialogue);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button retryButton = (Button) dialog.findViewById(R.id.bt_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                // The retry asks for the permission again only while the product is unpurchased;
                // otherwise it just dismisses the dialog.
                if (!PurchaseChecker.isPurchased(ViralDialogTempActivity.this)) {
                        /*
                         * Request runtime permission
                         */
                    ActivityCompat.requestPermissions(ViralDialogTempActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        Button denyButton = (Button) dialog.findViewById(R.id.bt_deny);
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                Log.e(TAG, "Write External Storage Permission Declined");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request code 1 is the one that onRequestPermissionsResult handles.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            /*
             * Request runtime permission
             */
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            showViralDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "Write External Storage Permission Granted");
                        showViralDialog();
                    } else {
                        // The first denial shows the explanation. A denial that arrives while the
                        // explanation is still showing closes it and finishes the activity. Retry
                        // dismisses the explanation before asking again, so a denial after a retry
                        // shows it once more.
                        if (permissionDialog == null) {
                            createPermissionDialog();
                        }
                        // Show the dialog containing more information
                        if (!permissionDialog.isShowing()) {
                            permissionDialog.show();
                        }
                        else {
                            permissionDialog.dismiss();
                            finish();
                            Log.e(TAG, "Write External Storage Permission Declined");
                        }
                    }
                }
                break;
            default:
                // Other request codes are left to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
