/*
 * Opens the camera on resume. Once both the camera and the preview surface exist, it starts a
 * preview that hands one frame at a time to onPreviewFrame. Each frame is decoded on a new thread
 * and posted to the handler. The handler either asks for another single frame or, on success,
 * beeps and opens the result screen with the decoded text. The shared fields camera and hasSurface
 * decide when startPreview may run; onPause releases and nulls the camera, and the handler checks
 * this to drop late results.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.drarerel.ecsh.component.MyActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code from the camera preview and opens QRCodeResultActivity with its text.
 */
public class QRCodeActivity extends MyActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks, so the preview starts whichever of onResume and surfaceCreated
	 * comes last.
	 */
	private boolean hasSurface = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("扫描二维码");
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_qrcode;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera cannot be opened and returns null when there is
			// no back-facing camera; both cases end in cameraError.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			cameraError();
			return;
		}
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开页面即释放摄像头，供其他应用使用
		if (camera != null) {
			// The pending frame callback is cleared before the camera is stopped and released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// finish cancels the screen's own toast, so this one is made apart
	private void cameraError() {
		Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_LONG).show();
		finish();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (Exception e) {
			cameraError();
			return;
		}
		camera.startPreview();
		// A one-shot callback delivers a single frame, and the handler re-arms it only after that
		// frame's result arrives, so at most one decode thread runs at a time.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Each frame is decoded on a worker thread; the handler then asks for the next frame or
	 * shows the result.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new Thread(new Runnable() {
			public void run() {
				// what starts at 0 and becomes 1 only after a successful decode, so a failed frame
				// still sends a message that asks for the next frame.
				Message msg = handler.obtainMessage(0);
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
							data, width, height, 0, 0, width, height, false);
					msg.obj = new QRCodeReader().decode(
							new BinaryBitmap(new HybridBinarizer(source))).getText();
					msg.what = 1;
				} catch (Exception e) {
					// 这一帧没有可识别的二维码
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// the camera is gone once the screen is paused or closing
			if (camera == null || isFinishing())
				return;
			if (msg.what == 1) {
				playBeep();
				Intent intent = new Intent(QRCodeActivity.this,
						QRCodeResultActivity.class);
				intent.putExtra("strResult", (String) msg.obj);
				startActivity(intent);
				// Finishing stops further frame requests; the camera itself is released by
				// onPause.
				finish();
			} else {
				camera.setOneShotPreviewCallback(QRCodeActivity.this);
			}
		}
	};

	private void playBeep() {
		try {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each player releases itself when the beep ends, so no reference has to be
					// kept.
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			// 提示音播放失败不影响识别结果
		}
	}
}
