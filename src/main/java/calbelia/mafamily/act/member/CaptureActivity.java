package calbelia.mafamily.act.member;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 扫一扫: the camera preview frames are searched for a QR code; the code of a member ("my QR
 * code" holds the uid) applies to join that member's family.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private boolean applied = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 60104: // 申请已发送
				Toast.makeText(CaptureActivity.this, "已发送申请，请等待对方同意", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 60100: // 错误
				Toast.makeText(CaptureActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_capture);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("扫一扫");
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		UDPSocket.getInstance(this).registerCallBackHandler(handler);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * One preview frame (NV21, the luminance plane first). The first code found is applied to; later
	 * frames are ignored.
	 */
	public void decodeFrame(byte[] data, int width, int height) {
		if (applied) {
			return;
		}
		try {
			String uid = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
			applied = true;
			UDPSocket.getInstance(this).sendApplyForFamilyRequest(uid);
		} catch (ReaderException e) {
			// no code in this frame
		}
	}

	public void backOnClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		UDPSocket.getInstance(this).unregisterCallBackHandler(handler);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
