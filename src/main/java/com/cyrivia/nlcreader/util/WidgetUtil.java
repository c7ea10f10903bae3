/*
 * Downloads the thumbnail image of each BookManagerTop from the server host and decodes it into a
 * Bitmap array of the same size and order.
 */
package com.cyrivia.nlcreader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrivia.nlcreader.models.opac.BookManagerTop;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class WidgetUtil {

	public static Bitmap[] getBitmapArray(List<BookManagerTop> bmt) {

		Bitmap[] bitmapArray = new Bitmap[bmt.size()];
		Bitmap bitmap = null;

		URL myFileUrl = null;

		// Reads are blocking and sequential, so this must run off the Android main thread.
		for (int i = 0; i < bmt.size(); i++) {
			bitmap = null;
			try {
				myFileUrl = new URL(ServerConfig.host() + bmt.get(i).thumbImage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				myFileUrl.openConnection();
				InputStream is = myFileUrl.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A slot stays null when the download fails or BitmapFactory cannot decode the bytes.
			bitmapArray[i] = bitmap;
		}
		return bitmapArray;
	}
}
