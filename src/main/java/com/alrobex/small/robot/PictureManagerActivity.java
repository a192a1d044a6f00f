/*
 * Lists the saved snapshots for one device in a grid. onCreate reads the device id and list
 * position from the launching intent, looks up the camera name and sets up the title bar. It then
 * calls loadImages, which filters the files in the image directory by device id and binds them
 * through PictureGridAdapter. Taps and long presses on the grid go to PictureClickListener and
 * PictureLongClickListener.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PictureManagerActivity extends Activity implements
		View.OnClickListener {
	private GridView gridView;
	int selectedPosition;
	private TextView backButton, titleView;

	private CameraManager deviceManager;
	Intent photoIntent = null;

	private String[] imageNames = null;
	private String[] imagePaths = null;

	/**
	 * filteredNames holds bare file names and filePaths the matching full paths, index for index;
	 * both are handed to the adapter.
	 */
	private LinkedList filteredNames = new LinkedList();
	LinkedList filePaths = new LinkedList();
	Toast toast = null;

	PictureGridAdapter gridAdapter = null;
	private TextView tipView = null;
	private File imageDir = null;
	private String devId = null;
	private String camName = null;

	/**
	 * Keeps only names containing devId. contains(null) throws, so dev_id is required whenever any
	 * file is listed. filteredNames and filePaths keep the same order and size. Example:
	 * "cam01_a.jpg" becomes "/mnt/sdcard/alrobex_img/cam01_a.jpg". Each call clears both lists and
	 * sets a new adapter.
	 */
	final void loadImages() {// 加载图片列表
		String[] fileNames = ImageFileUtils.listImageFiles("/mnt/sdcard/alrobex_img");

		this.filePaths.clear();
		this.filteredNames.clear();
/*        列出所有现成文件 fileNames */
		List tmpFiles = new LinkedList();
		// An empty listing skips both loops and leaves an empty grid.
		if (fileNames.length >= 1) {
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].contains(this.devId)) {
					tmpFiles.add(fileNames[i]);// 将所有属于这种产品的文件复制到list中
				}
			}
		}

		if (tmpFiles.size() > 0) {
			for (int i = 0; i < tmpFiles.size(); i++) {
				String fileName = (String) tmpFiles.get(i);
				this.filteredNames.addLast(fileName);//将当前检测到的产品文件放到过滤名字列表中
			}
		}

		for (int j = 0; j < this.filteredNames.size(); j++){
			this.filePaths.add("/mnt/sdcard/alrobex_img/" + (String) this.filteredNames.get(j));
		}
		Log.e("e", "kkkkk..........."+this.filePaths.size());
		// Looked up on every call, so setContentView must have run first.
		this.gridView = ((GridView) findViewById(R.id.gridview));
		this.gridAdapter = new PictureGridAdapter(this.filteredNames, this.filePaths, this);
		this.gridView.setAdapter(this.gridAdapter);

	}

	/**
	 * Removes the file only if it exists as a regular file; the result of delete is ignored.
	 */
	final void deleteImageFile(String path) {
		File file = new File(path);
		if ((file.isFile()) && (file.exists()))
			file.delete();
	}

	public void onClick(View v) {
		if (v == this.backButton)
			finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture_activity);

		this.deviceManager = CameraManager.getInstance(getApplicationContext());

		this.devId = getIntent().getStringExtra("dev_id");
/*		第一步，得到产品的名字 */
		int position = getIntent().getIntExtra("position_of_data", -1);
		// -1 means no position was passed, so the camera name stays null.
		if (position != -1) {
            this.camName = (String) this.deviceManager.getCamera(position).get("cam_name");//输出产品名称，检测到的产品名
    }	        
		
		// Creates the kv8_images folder under external storage if it is missing; mkdirs also
		// creates any missing parent folders.
		this.imageDir = new File(Environment.getExternalStorageDirectory().toString()
						+ File.separator + "kv8_images" + File.separator);
		if (!this.imageDir.exists())
			this.imageDir.mkdirs();

		this.backButton = ((TextView) findViewById(R.id.btn1));
		this.titleView = ((TextView) findViewById(R.id.title));
		View rightButton = findViewById(R.id.btn2);
		rightButton.setVisibility(View.INVISIBLE);

		this.backButton.setBackgroundResource(R.drawable.button_back_selector);
		
		this.titleView.setText(getString(R.string.imageslist));

		this.backButton.setOnClickListener(this);
		
		// Targets PhotoViewer, which reads the image to show from an "imagePath" extra.
		this.photoIntent = new Intent(this, PhotoViewer.class);
		
		this.tipView = ((TextView) super.findViewById(R.id.tvtvtv));
		this.tipView.setText("\ufffd\ufffd\u0730\ufffd\ufffd\u02be:\ufffd\ufffd\ufffd\ufffd\u037c\u01ac,\ufffd\ufffd\ufffd\ufffd\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\u0172\u9ff4;\ufffd\ufffd\ufffd\ufffd\u037c\u01ac,\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd!!");
		this.tipView.setTextColor(Color.GREEN);
		
		// Must run before the listener calls below, because gridView is first assigned inside
		// loadImages.
		this.loadImages();
		
		gridView.setOnItemClickListener(new PictureClickListener(this));//点击图像操作
		gridView.setOnItemLongClickListener(new PictureLongClickListener(this));//长按图像
	}
}
