package com.bratevel.zxing.activity;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描二维码：相机预览帧逐帧交给 zxing 解码，识别到后以结果码 300、extra "result" 返回文本。
 * 没有相机或相机打不开时只显示提示。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final int RESULT_CODE_QR = 300;
	private Camera camera;
	private TextView hintTv;
	private MultiFormatReader reader = new MultiFormatReader();
	private boolean decoding;
	private boolean done;
	private SurfaceHolder surfaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		SurfaceView surface = new SurfaceView(this);
		root.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		hintTv = new TextView(this);
		hintTv.setTextColor(Color.WHITE);
		hintTv.setGravity(Gravity.CENTER);
		hintTv.setText("将二维码放入取景框内，即可自动扫描");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		lp.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
		root.addView(hintTv, lp);
		setContentView(root);
		surface.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (Camera.getNumberOfCameras() > 0) {
				camera = Camera.open();
			}
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			hintTv.setText("无法打开相机，请检查相机权限");
		} else if (surfaceHolder != null) {
			surfaceCreated(surfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera == null) {
			return;
		}
		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			Camera.Parameters params = camera.getParameters();
			if (params.getSupportedFocusModes() != null
					&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			hintTv.setText("无法打开相机，请检查相机权限");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || done || cam == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int w = size.width, h = size.height;
		decoding = true;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
					Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					return result.getText();
				} catch (Exception e) {
					return null;
				} finally {
					reader.reset();
				}
			}

			@Override
			protected void onPostExecute(String text) {
				decoding = false;
				if (text != null && !done) {
					handleDecode(text);
				}
			}
		}.execute();
	}

	private void handleDecode(String text) {
		done = true;
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_CODE_QR, intent);
		finish();
	}
}
