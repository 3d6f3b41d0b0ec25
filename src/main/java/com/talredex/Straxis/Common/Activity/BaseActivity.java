/*
 * Base Activity that adapts each content view to the accessibility flag held by
 * ApplicationController before passing it to the framework, and supplies two shared alert dialogs.
 * Both setContentView overloads make the list transparent; the view-and-params one always sets
 * top-bar button focusability to the flag and focuses the back arrow when the flag is on, while
 * the single-view one does nothing more unless the flag is on, and then also drops a bottom bar
 * and its margin. onCreateDialog builds a no-data dialog whose OK calls the
 * onNoDataDialogOKClicked hook, and a no-network dialog that finishes the activity.
 */
package com.talredex.Straxis.Common.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

/**
 * Base class of all activity in the application.
 */
public class BaseActivity extends Activity {

    /**
     * Dialog index constant
     */
    public static final int DIALOG_NO_DATA = 0;

    /**
     * Dialog index constant
     */
    public static final int DIALOG_NO_NET = 1;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The cast needs the application object to be an ApplicationController, or it throws
        // ClassCastException.
        boolean isAcessibilityEnabled = ((ApplicationController) getApplicationContext())
                .isAccessibilityEnabled();
        Utils.setListViewTransparent((ListView) view.findViewById(R.id.list));
        if (isAcessibilityEnabled) {
            View backButton = view.findViewById(R.id.leftarrow);
            View soundTop_LL = view.findViewById(R.id.top_layout_ref);
            if (backButton != null && soundTop_LL != null) {
                backButton.requestFocus();
            }
        }
        View soundTop_LL = view.findViewById(R.id.top_layout_ref);
        if (soundTop_LL != null) {
            // Each listed id must exist under the top layout, as every lookup result is used
            // directly.
            int[] btnID = { R.id.leftarrow, R.id.rightarrow,
                    R.id.rightarrowText, R.id.upArrow, R.id.downArrow,
                    R.id.shareButton, R.id.setwallpaper, };
            View btn;
            for (int i = 0; i < btnID.length; i++) {
                btn = soundTop_LL.findViewById(btnID[i]);
                // Buttons are focusable only when accessibility is on, so with it off key focus
                // skips them.
                btn.setFocusable(isAcessibilityEnabled);
            }
        }
        Utils.enableFocus(this, view);
        // The framework call comes last so the adjusted view is the one installed.
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        boolean isAcessibilityEnabled = ((ApplicationController) getApplicationContext())
                .isAccessibilityEnabled();
        Utils.setListViewTransparent((ListView) view.findViewById(R.id.list));
        View soundTop_LL = view.findViewById(R.id.top_layout_ref);
        // With accessibility off, this overload only makes the list transparent before installing
        // the view.
        if (isAcessibilityEnabled) {
            // Removes the bottom bar when accessibility is enabled.
            View bottomBar = view.findViewById(9999);
            ((ViewGroup) view).removeView(bottomBar);
            // The first child is expected to be the main frame; BaseFrameActivity gives it a 40dip
            // bottom margin above its bottom bar, which is set to 0 here so the content fills the
            // freed space.
            View frameLayout = ((ViewGroup) view).getChildAt(0);
            if (frameLayout != null
                    && frameLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) frameLayout.getLayoutParams()).bottomMargin = 0;
            }
            // Relayout so the removed bar and the zeroed margin take effect.
            view.requestLayout();
            if (soundTop_LL != null) {
                int[] btnID = { R.id.leftarrow, R.id.rightarrow,
                        R.id.rightarrowText, R.id.upArrow, R.id.downArrow,
                        R.id.shareButton, R.id.setwallpaper, };
                View btn;
                for (int i = 0; i < btnID.length; i++) {
                    btn = soundTop_LL.findViewById(btnID[i]);
                    btn.setFocusable(isAcessibilityEnabled);
                }
            }
            Utils.enableFocus(this, view);
            if (isAcessibilityEnabled) {
                View backButton = view.findViewById(R.id.leftarrow);
                View soundTop_LLs = view.findViewById(R.id.top_layout_ref);
                if (backButton != null && soundTop_LLs != null) {
                    backButton.requestFocus();
                }
            }
        }
        super.setContentView(view);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = null;
        // Any id other than the two constants returns null.
        switch (id) {

            case DIALOG_NO_DATA :
                // Not cancelable, so the user must pick OK, which calls the hook that
                // BaseRetrieveListActivity uses to fetch the feed again, or Cancel, which finishes
                // the activity.
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.noDataMessage))
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        onNoDataDialogOKClicked();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        finish();
                                    }
                                });
                alert = builder.create();
                break;

            case DIALOG_NO_NET :
                // Left cancelable; OK finishes the activity.
                builder.setMessage(getString(R.string.noNetworkErrorMessage))
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        finish();
                                    }
                                });
                alert = builder.create();
                break;
        }
        return alert;
    }

    /**
     * Executed when ok is clicked on no data dialog.
     */
    protected void onNoDataDialogOKClicked() {
        // To BE OVERRIDEN
    }

}
