/*
 * Draws the image as an ImageView normally does, then paints the text given to setImageText over
 * it. The text is white, centred across the width, with its baseline a fifth of the height up from
 * the bottom.
 */
package com.ixrerex.m2planehybrid.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ixrerex.m2planehybrid.core.utils.UiUtils;

public class GridIconImageView extends ImageView {

	private String iconText;
	
	public GridIconImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getTextSize());
		paint.setAntiAlias(true);
		int imageHeight = this.getHeight();;
		// For a view 100 px tall, yPos is 100 - 20 = 80, which drawText uses as the text baseline.
		int yPos = imageHeight - (int) (imageHeight * 0.2); // 20 % up from bottom
		canvas.drawText(iconText, this.getWidth() / 2, yPos, paint);
	}
	
	private float getTextSize() {
		// Low density gets 13, medium 14 and every other density 16, which Paint reads as pixels.
		int screenDensity = UiUtils.getScreenDensity(this.getContext());
		float textSize = 0f;
		if (screenDensity == DisplayMetrics.DENSITY_LOW) {
			textSize = 13;
		} else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM) {
			textSize= 14;
		} else {
			textSize = 16;
		}
		
		return textSize;
	}
	
	public void setImageText(String iconText) {
		this.iconText = iconText;
	}

}
