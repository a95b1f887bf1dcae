/*
 * Builds AlertDialogs with the standard builder. The two full methods set title, message,
 * cancelability and buttons, and the simple variants reuse the one-button version with the
 * localized OK label. In one simple variant the OK button only closes the dialog; in the other it
 * also finishes the activity that was passed in.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrerex.m2planehybrid.R;

public class DialogFactoryImpl implements DialogFactory {
	
	public AlertDialog createAlertDialogue(Context context,
            DialogInterface.OnClickListener positiveAction,
            DialogInterface.OnClickListener negativeAction, String title, String alertText,
            String alertButtonText, String cancelButtonText, boolean cancelable) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Builder setters return the builder, so one chain configures and creates the dialog; the
		// dialog is returned unshown.
		return builder
				.setTitle(title)
				.setMessage(alertText)
				.setCancelable(cancelable)
				.setPositiveButton(alertButtonText, positiveAction)
				.setNegativeButton(cancelButtonText, negativeAction).create();
	}
	
	public AlertDialog createAlertDialogue(Context context,
            DialogInterface.OnClickListener positiveAction, String title, String alertText,
            String alertButtonText, boolean cancelable) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		return builder
				.setTitle(title)
				.setMessage(alertText)
				.setCancelable(cancelable)
				.setPositiveButton(alertButtonText, positiveAction).create();
	}

	@Override
	public AlertDialog createSimpleAlertDialogue(Context context, String title, String alertText) {
		// NO_OP only fills the listener parameter; the dialog's button still dismisses it on
		// click.
		return createAlertDialogue(context, NO_OP, title, alertText, context.getString(R.string.basic_dialogue_ok), true);
	}
	
	@Override
    public AlertDialog createSimpleAlertDialogueRevertActivity(Activity activity, String title, String alertText) {
	    // The activity serves both as the dialog context and as the activity finished on OK.
	    return createAlertDialogue(activity, getRevertActivityListener(activity), title, alertText,
                activity.getString(R.string.basic_dialogue_ok), true);
    }

    /**
     * The activity is final so the anonymous listener can capture it.
     */
    private DialogInterface.OnClickListener getRevertActivityListener(final Activity activity) {
        return new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
    }

}
