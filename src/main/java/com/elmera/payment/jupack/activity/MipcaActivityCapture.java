/*
 * QR scanner screen. The camera opens once the preview surface exists and the activity is resumed,
 * and it closes on pause or when the surface goes away. Each preview frame goes to a background
 * decode thread, one at a time: the decoding flag drops frames while one is in progress and is
 * cleared only when a frame holds no code. Decoded text is posted back to the main thread, which
 * closes the camera and returns the text in the "result" extra.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: decodes camera preview frames with zxing and returns the text in the extra "result"
 * with RESULT_OK.
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	ImageView ivBack;
	TextView tvTitle;
	SurfaceView surfaceView;
	Camera camera;
	int previewWidth, previewHeight;
	boolean hasSurface;
	/** A frame is being decoded; new frames are dropped until it is done. */
	volatile boolean decoding;
	HandlerThread decodeThread;
	Handler decodeHandler;
	/**
	 * Created on the main thread, so results posted to it run on the UI thread.
	 */
	Handler mainHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.capture_title);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new decode thread is made on each resume, since onPause quits the old one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// Reset so a flag still set before the pause doesn't block every new frame.
		decoding = false;
		// If the surface isn't ready yet, surfaceCreated opens the camera instead.
		if (hasSurface) {
			openCamera(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		super.onPause();
	}

	void openCamera(SurfaceHolder holder) {
		// Guards against a second open when both onResume and surfaceCreated call this.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				// 没有后置摄像头
				camera = Camera.open(0);
			}
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only when the camera lists it.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The size is read back after the parameters are applied, because decode needs the
			// real frame width and height.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Any failure releases a half-opened camera, tells the user and closes the screen.
			e.printStackTrace();
			closeCamera();
			ViewUtil.showShortToast(this, getString(R.string.capture_camera_error));
			finish();
		}
	}

	void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || decodeHandler == null || camera == null) {
			return;
		}
		// The size is copied now so the decode task uses the dimensions this frame was taken with.
		final int width = previewWidth;
		final int height = previewHeight;
		decoding = true;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				if (text == null) {
					// No code found, so the flag is cleared and the next frame is tried. On
					// success the flag stays set, so no more frames are decoded.
					decoding = false;
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handleResult(text);
					}
				});
			}
		});
	}

	/**
	 * Decodes one preview frame (NV21 / YUV, luminance plane first) and returns the QR code's
	 * text, or null when the frame holds none.
	 */
	public static String decode(byte[] data, int width, int height) {
		// The luminance plane needs width * height bytes. For example, 640 x 480 needs 307200,
		// while a full NV21 frame of that size is 460800.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(bitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			// A frame with no readable code throws ReaderException, which becomes null.
			return null;
		}
	}

	void handleResult(String text) {
		// A result that arrives after the screen started finishing is dropped.
		if (isFinishing()) {
			return;
		}
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}
	}
}
