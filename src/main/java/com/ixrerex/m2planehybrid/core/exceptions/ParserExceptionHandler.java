package com.ixrerex.m2planehybrid.core.exceptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.core.common.Notifications;

import java.util.Map;

/**
 * A class to be responsible for handling parser exceptions, by displaying their error messages (or a general parsing
 * error message) as an error notification. A session timeout shows a dialog whose OK button restarts the Home Screen.
 * 
 */
public class ParserExceptionHandler implements ExceptionHandler {

    @Override
    public boolean matches(Throwable t) {
        return t instanceof ParserException;
    }

    @Override
    public void handle(Throwable t, Activity activity) {
        // Callers must check matches() first. Any other type throws ClassCastException here.
        ParserException exception = (ParserException) t;
        Map<String, String> errorMap = exception.getErrors();
        if (errorMap != null) {
            // A timeout key takes precedence: the other entries in the map are then ignored. The
            // key is a string resource, so it is compared in the current locale.
            if (hasSessionTimeoutError(activity, errorMap)) {
                String buttonText = activity.getString(R.string.basic_dialogue_ok);
                // The OK button label is formatted into the message text. Only OK closes the
                // dialog, and it starts again from the Home Screen.
                String message = activity.getString(R.string.timeout_dialog_message, buttonText);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.timeout_dialog_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(buttonText, getRestartListener(activity)).show();
            } else {
                String message = getMessage(errorMap);
                Notifications.show(message, Notifications.Style.ERROR, true);
            }
        } else {
            String message = activity.getString(R.string.general_parsing_error_message);
            Notifications.show(message, Notifications.Style.ERROR, true);
        }
    }

    private boolean hasSessionTimeoutError(Activity activity, Map<String, String> errorMap) {
        return errorMap.containsKey(activity.getString(R.string.error_timeout));
    }

    /**
     * Relaunches the Home Screen. CLEAR_TOP finishes the activities above an existing instance
     * rather than stacking a new one.
     */
    private DialogInterface.OnClickListener getRestartListener(final Activity activity) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, HomeScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }

        };
    }

    /**
     * Values are joined with no separator, in the map's iteration order. For example, {a="Bad
     * date.", b="Bad name."} gives "Bad date.Bad name." (the order is not guaranteed for a
     * HashMap). The keys are never shown.
     */
    private String getMessage(Map<String, String> errorMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : errorMap.entrySet()) {
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

}
