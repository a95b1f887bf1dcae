/*
 * Shows toast messages through the application context, so callers need no activity. INFO uses a
 * standard toast, while WARNING and ERROR inflate a custom layout with a style-specific
 * background, shown centered at the bottom.
 */
package com.ixrerex.m2planehybrid.core.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

public class Notifications {
	public static enum Style {
		INFO, WARNING, ERROR;
	}

	public static void show(Throwable e) {
		Style style = Style.ERROR;

		// E.g. an IOException with message timeout shows Error[IOException] and then timeout on a
		// second line; a blank message leaves only the bracketed name.
		String msg = "Error[" + e.getClass().getSimpleName() + "]";
		if (StringUtils.hasText(e.getLocalizedMessage())) {
			msg += "\n" + e.getLocalizedMessage();
		}

		show(msg, style, true);
	}

	public static void show(String msg, Style style, boolean longDuration) {
		int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

		Drawable drawable;

		switch (style) {
		case WARNING:
			drawable = AppContext.getContext().getResources().getDrawable(R.drawable.toast_warning);
			break;
		case ERROR:
			drawable = AppContext.getContext().getResources().getDrawable(R.drawable.toast_error);
			break;
		// INFO lands here and returns early, skipping the custom layout.
		default:
			Toast toast = Toast.makeText(AppContext.getContext(), msg, duration);
			toast.show();
			return;
		}

		LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast, null);

		layout.findViewById(R.id.toast).setBackgroundDrawable(drawable);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		Toast toast = new Toast(AppContext.getContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Short form: INFO style with long duration.
	 */
	public static void show(String msg) {
		show(msg, Style.INFO, true);
	}
}
