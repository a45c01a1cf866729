/*
 * Builds an alert dialog that applies Utility.bold to the given view before showing it, and keeps
 * the shown dialog so dismiss can close it; dismiss needs show to have run first.
 */
package de.ralvolin.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import de.ralvolin.Utility;

public class ExtendedBuilder extends AlertDialog.Builder {

    private Context mContext;
    private AlertDialog dialog;
    public ExtendedBuilder(Context context) {
        super(context);
        this.mContext = context;
    }

    public void show(View v) {
        Utility.bold(mContext, v);
        dialog = super.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
