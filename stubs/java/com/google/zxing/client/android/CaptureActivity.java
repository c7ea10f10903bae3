/*
 * Where zxing's scanner decodes live camera frames over and over until one yields a code, this one
 * decodes a single picked picture once and then leaves.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import com.cyrivia.nlcreader.ui.OpacSearchDetailActivity;
import com.cyrivia.nlcreader.ui.OpacSearchResultActivity;
import com.cyrivia.nlcreader.ui.ScanResultMessageActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the zxing Android client's CaptureActivity (camera scanner). It drives no camera: the
 * user picks a picture of a code and zxing core decodes it: a book number (ISBN) opens the catalogue
 * record of that ISBN, any other code the app's scan result screen. Built in code, no resources.
 */
public class CaptureActivity extends Activity {
	private static final int PICK_IMAGE = 1;
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setText("不能使用相机扫描，请选择条码图片");
		Button pick = new Button(this);
		pick.setText("选择图片");
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
				} catch (ActivityNotFoundException e) {
					status.setText("没有可选择图片的应用");
				}
			}
		});
		root.addView(status);
		root.addView(pick);
		setContentView(root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bm = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			try {
				bm = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bm == null) {
			status.setText("无法读取图片");
			return;
		}
		int w = bm.getWidth(), h = bm.getHeight();
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		Result r;
		try {
			// Any exception, not only zxing's NotFoundException, shows the no-code message.
			// Decoding runs with default hints on the main thread, whereas zxing's scanner decodes
			// frames on a worker thread.
			r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (Exception e) {
			status.setText("图片中没有找到条码");
			return;
		}
		ParsedResult parsed = ResultParser.parseResult(r);
		if (parsed instanceof ISBNParsedResult) {
			ActivityUtil.gotoActivity(this, OpacSearchDetailActivity.class, new ArrayList<String>(
					Arrays.asList(OpacSearchResultActivity.BASENAME[0], ((ISBNParsedResult) parsed).getISBN(), "1")));
		} else {
			startActivity(new Intent(this, ScanResultMessageActivity.class).putExtra("SCAN_RESULT", r.getText())
					.putExtra("SCAN_RESULT_FORMAT", r.getBarcodeFormat().name()));
		}
		// The activity closes after one decoded code, whereas zxing's own CaptureActivity shows
		// the result on its own screen.
		finish();
	}
}
