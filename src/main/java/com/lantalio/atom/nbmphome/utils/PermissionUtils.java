/*
 * Shows a two-button alert over the top activity: the right button opens the system Settings
 * screen and the left one only closes the dialog. The latest dialog is kept in a static field.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;

public class PermissionUtils {

    private static RoundCornerAlertDialog permissionDialog = null;

    public static void startPermissionDialog(String title,String cancelBtnTitle,String okBtnTitle,String message){
        // With no top activity nothing is shown and the call simply returns.
        final Context context = ActivityUtils.getTopActivity();
        if (context != null) {
            // The click listeners dismiss the dialog they belong to, even when a later dialog has
            // replaced it in the static field.
            final RoundCornerAlertDialog[] dialog = new RoundCornerAlertDialog[1];
            // Each call builds a new dialog and overwrites permissionDialog; the builder receives
            // the title, both button labels with their listeners, and the message.
            permissionDialog = dialog[0] = new RoundCornerAlertDialog
                    .Builder(context)
                    .setTitle(title)
                    .setBtn(RoundCornerAlertDialog.ButtonType.RightBtnType, okBtnTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The captured activity context starts Settings, then this dialog is
                            // closed.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                            dialog[0].dismiss();
                        }
                    }, View.VISIBLE)
                    .setBtn(RoundCornerAlertDialog.ButtonType.LeftBtnType, cancelBtnTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog[0].dismiss();
                        }
                    }, View.VISIBLE)
                    .setContent(message)
                    .setCancelable(false)
                    .create();
            permissionDialog.show();
        }
    }
}
