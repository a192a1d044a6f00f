/*
 * Shows one image file, named by the "imagePath" extra, full screen, and lets the user pan it with
 * one finger and pinch-zoom it with two. Each touch edits imageMatrix starting from a copy saved
 * when the gesture began. limitScale then clamps the zoom, and alignImage re-centers the image or
 * pulls its edges in. A tap that moves under 5 pixels toggles the top bar. Leaving returns result
 * code 24: the back key adds a "delet" extra of false, and a confirmed delete adds one of true.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class PhotoViewer extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Filled in onCreate before the first fitImage, because alignImage reads the screen size from
	 * it.
	 */
	DisplayMetrics displayMetrics;
	ImageView imageView;// 显示照片的控件。
	Bitmap bitmap;// 显示的照片
	private Button backButton = null, deleteButton= null;	private TextView titleView = null;
	/**
	 * Title bar that taps toggle; flag records whether the last toggle showed it.
	 */
	private View topBar = null;
	/* 图片变换的matrix */
	Matrix imageMatrix = new Matrix();
	/* 保存之前的matrix */
	Matrix savedMatrix = new Matrix();
	/* 保存之前的比例值，图片原大小时比例为1 */
	float baseScale = 1F;
	/* 模式:0初始状态,1拖动状态,2缩放状态 */
	int touchMode = 0;
	/* 手指放下的点 */
	PointF startPoint = new PointF();
	/* 多指触摸时,双指的中点 */
	PointF midPoint = new PointF();
	/* 手指放下时,两指之间的距离 */
	float oldDistance = 1F;
	
	private String imagePath = null;
	
	private CameraManager deviceManager = null;
	int counter = 0;
	private boolean flag = false;
	
	/* 获取两指之间的距离 */
	private float getSpacing(MotionEvent event) {
		// Euclidean distance between the first two pointers, so at least two must be down.
		// Example: points (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/* 限制最大最小缩放比例 */
	private void limitScale() {
		float[] values = new float[9];
		imageMatrix.getValues(values);

		// values[0] is the matrix's X scale. In zoom mode, a scale below baseScale (1) resets the
		// matrix to plain scale 1, which drops its translation; a scale above 10 reverts to the
		// matrix saved when the pinch began.
		if (touchMode == 2) {
			/* 如果图片小于原大小，设置为原比例 */
			if (values[0] < baseScale) {
				imageMatrix.setScale(baseScale, baseScale);
			}
			/* 如果图片大于原大小的10倍，返回上一状态 */
			if (values[0] > 10F)
				imageMatrix.set(savedMatrix);
		}
		fitImage();
	}

	private void computeMidPoint(PointF point, MotionEvent event) {
		// Midpoint of the first two pointers, written into point rather than returned so the
		// midPoint field is reused.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** 图片居中 */
	private void fitImage() {
		alignImage(true, true);
	}
	
	float downX = 0, downY = 0, upX = 0, upY = 0;
	
	/**
	 * Attempts to align the image to the center of the image view by performing
	 * a translation on the matrix.
	 * 
	 * @param horizontal
	 *            True to align horizontal, false to ignore this direction.
	 * @param vertical
	 *            True to align vertical, false to ignore this direction.
	 */
	protected void alignImage(boolean horizontal, boolean vertical) {
		// Works on a copy to measure where the bitmap lands under the current matrix; only the
		// final postTranslate changes imageMatrix. bitmap must be non-null, so a path that fails
		// to decode throws here.
		Matrix m = new Matrix();
		m.set(imageMatrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			int screenHeight = displayMetrics.heightPixels;
			// An image smaller than the screen is centered; a larger one with a gap at the top or
			// bottom has that edge pulled back. Example: an image 800 high on a 1920 screen with
			// top 0 gets deltaY = 560. The bottom case measures against the view's height, not the
			// screen's.
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = imageView.getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			int screenWidth = displayMetrics.widthPixels;
			// Same rule across the screen. Example: width 500 on a 1080-wide screen with left 0
			// gives deltaX = 290; width 2000 with left 100 gives -100.
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		// 120 pixels are always subtracted from the vertical shift, so in the 800-on-1920 example
		// the image moves down 440 rather than 560.
		imageMatrix.postTranslate(deltaX, deltaY-120);

	}
	
/*	按钮的OnClick 点击事件 */
	public void SureOnClick(View v) {

	}

	/**
	 * Returns true only when a regular file existed at the path and delete succeeded; a missing
	 * path returns false with no toast.
	 */
	private boolean deletePicture(String filePath) {
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			boolean deleted = file.delete();
			if (deleted) {
				Toast.makeText(this, "delet picture success....", Toast.LENGTH_LONG)
						.show();
				return true;
			} else {
				Toast.makeText(this, "delet picture failed....", Toast.LENGTH_LONG)
						.show();
				return false;
			}

		}
		return false;
	}
	
	public void onClick(View v) {
		if (v == backButton) {
			Intent intent = new Intent();
			// The back button returns result 24 with no extras, unlike the back key and a
			// confirmed delete.
			this.setResult(24, intent);
			finish();
		} else if (deleteButton == v) {
			// the delete button has no action here
		} else if (v == imageView) {
			if (!flag) {
				flag = true;
				topBar.setVisibility(View.VISIBLE);
			} else {
				flag = false;
				topBar.setVisibility(View.INVISIBLE);
			}
		} else if (v == confirmView) {
			// A successful delete returns result 24 with "delet" true and finishes; the
			// confirmation dialog is dismissed whether or not the delete worked.
			boolean deleted = deletePicture(imagePath);
			if (deleted) {
				Toast.makeText(getApplicationContext(), "Delete success !", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent();
				intent.putExtra("delet", deleted);
				this.setResult(24, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Delete failed !",Toast.LENGTH_SHORT).show();
			}
			if (dialog != null)
				dialog.dismiss();
		} else if (v == cancelView) {
			if (dialog != null)
				dialog.dismiss();
		}
	}	
					
	private View confirmView = null, cancelView = null;
	private Dialog dialog = null;
	private TextView hintView = null;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zoon);
		
		deviceManager = CameraManager.getInstance(getApplicationContext());
		Intent intent = super.getIntent();
		imagePath = intent.getStringExtra("imagePath");
		
		topBar = findViewById(R.id.top_bar);
		topBar.setVisibility(View.VISIBLE);
	
		backButton = (Button) findViewById(R.id.btn1);
		deleteButton = (Button) findViewById(R.id.btn2);
		titleView = (TextView) findViewById(R.id.title);		

		backButton.setBackgroundResource(R.drawable.button_back_selector);
		deleteButton.setBackgroundResource(R.drawable.delete_normal);
		deleteButton.setVisibility(View.GONE);
		

/*		添加按钮监听	*/
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		titleView.setText(R.string.imagescaozuo);

		bitmap = BitmapFactory.decodeFile(imagePath);
		imageView = (ImageView) findViewById(R.id.myImage);
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(this);
		
/*		执行照片缩放大小 */
		displayMetrics = new DisplayMetrics();
		// Screen metrics are read before fitImage because alignImage centers against them.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		fitImage();
		imageView.setImageMatrix(imageMatrix);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns result 24 with "delet" false; the event still goes on to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("delet", false);
			setResult(24, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts from a copy of the current matrix, so moves apply one total
			// offset from startPoint rather than adding up per event.
			savedMatrix.set(imageMatrix);
			downX = event.getX();
			downY = event.getY();
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			/*		点击显示 */
			float dx = Math.abs(upX - downX);
			float dy = Math.abs(upY - downY);
			// Travel under 5 pixels on both axes counts as a tap.
			if (dx < 5 && dy < 5) {
				if (!flag) {
					flag = true;
					topBar.setVisibility(View.VISIBLE);
				} else {
					flag = false;
					topBar.setVisibility(View.INVISIBLE);
				}
			}
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 两点按下时的事件
			oldDistance = getSpacing(event); // 获取两点之间的距离
			// A pinch starts only when the fingers are over 10 pixels apart, which also keeps
			// oldDistance, the divisor in the scale below, away from zero.
			if (getSpacing(event) > 10) {// 两点之间距离大于10则
				savedMatrix.set(imageMatrix); // 保存变化矩阵
				computeMidPoint(midPoint, event); // 计算中点坐标。

				touchMode = 2;// 设置触摸模式为“缩放”
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) { // 单指拖动模式（拖动并不缩放）
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == 2) {// 双指缩放模式
				float scale;
				float newDistance = getSpacing(event);
				if (newDistance > 10) {
					imageMatrix.set(savedMatrix);
					// Scale is relative to the pinch start: fingers 100 pixels apart moving to 150
					// give 1.5, applied to the saved matrix around the midpoint.
					scale = newDistance / oldDistance;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		imageView.setImageMatrix(imageMatrix);
		limitScale();
		// Returning true consumes every event, so later move and up events keep coming to this
		// listener.
		return true;
	}

}
