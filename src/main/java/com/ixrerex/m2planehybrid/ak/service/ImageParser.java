package com.ixrerex.m2planehybrid.ak.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;

public class ImageParser implements Parser<Bitmap> {

	@Override
	public Bitmap parse(InputStream inputStream) throws Exception {
		// decodeStream returns null, not an exception, when the stream is not a decodable image.
		try {
			return BitmapFactory.decodeStream(inputStream);
		} finally {
			// Closing the stream releases the connection for the next request.
			inputStream.close();
		}
	}
	
}
