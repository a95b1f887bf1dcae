package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's alert dialogs. Returned dialogs are created but not shown; callers must call
 * show().
 */
public interface DialogFactory {
	
	/**
	 * Shared listener for buttons that only need to close the dialog; an alert dialog dismisses
	 * itself after a button click.
	 */
	static final DialogInterface.OnClickListener NO_OP = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//Nothing to do
		}
	};
	
	/**
	 * Creates an Alert Dialog with two actions
     * 
	 * @param context Context
	 * @param positiveAction Positive button onclick handler
	 * @param negativeAction Negative button onclick handler
	 * @param title Title of the dialog
	 * @param alertText Main body text
	 * @param alertButtonText Text for OK button
	 * @param cancelButtonText Text for cancel button
	 * @param cancelable Whether the dialog is cancelable with the back button
	 * @return Dialog configured
	 */
	AlertDialog createAlertDialogue(Context context,
            DialogInterface.OnClickListener positiveAction,
            DialogInterface.OnClickListener negativeAction, String title, String alertText,
            String alertButtonText, String cancelButtonText, boolean cancelable);
	
	/**
	 * Creates an Alert Dialog with one action
     * 
	 * @param context Context
	 * @param positiveAction Positive button onclick handler
	 * @param title Title of the dialog
	 * @param alertText Main body text
	 * @param alertButtonText Text for OK button
	 * @param cancelable Whether the dialog is cancelable with the back button
	 * @return Dialog configured
	 */
	AlertDialog createAlertDialogue(Context context,
            DialogInterface.OnClickListener positiveAction, String title, String alertText,
            String alertButtonText, boolean cancelable);
	
	/**
	 * Creates an alert dialogue with one OK button
	 * 
	 * @param context Context
	 * @param title title of the dialogue
	 * @param alertText main body text
	 * @return Dialog configured
	 */
	AlertDialog createSimpleAlertDialogue(Context context, String title, String alertText);
	
	/**
     * Creates an alert dialogue with one OK button, that when clicked the activity passed as parameter is finished
     *
     * @param activity Activity which needs to be finished when the Dialog OK button is clicked
     * @param title title of the dialogue
     * @param alertText main body text
     * @return Dialog configured
     */
    AlertDialog createSimpleAlertDialogueRevertActivity(Activity activity, String title, String alertText);

}
