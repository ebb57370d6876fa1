/*
 * Shows every gallery image, newest first, in a grid whose optional first cell launches the
 * camera; taps toggle paths in a selection capped at the config's maximum. onCreate reads the
 * serialized config, seeds the selection from its pathList, colours the title bar and loads all
 * image paths from MediaStore once. The inner adapter maps grid positions onto the images list,
 * shifted by one when the camera cell is shown, and every change to selected is followed by
 * notifyDataSetChanged and updateSubmit. The submit button returns the selection; back finishes
 * without a result.
 */
package com.dortetix.freereader.community.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 选图页：相册图片（新的在前），可多选到最大张数，首格拍照，完成时返回所选路径
 */
public class ImageSelectorActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 1;
	private ImageConfig config;
	/**
	 * Image paths in grid order, camera cell excluded; filled once in onCreate, afterwards only
	 * prepended to by a camera shot.
	 */
	private final ArrayList<String> images = new ArrayList<String>();
	/**
	 * Chosen paths in tap order; built as a new list from config.pathList, so toggling here does
	 * not touch the config's own list.
	 */
	private ArrayList<String> selected;
	private ImageAdapter adapter;
	private TextView submit;
	/**
	 * Camera cell, built once and reused; getView also compares against it to recognise a recycled
	 * view that has no image or checkbox.
	 */
	private TextView cameraView;
	/**
	 * File the camera was told to write into; onActivityResult adds its path on success.
	 */
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_activity);
		config = (ImageConfig) getIntent().getSerializableExtra(ImageSelector.EXTRA_CONFIG);
		// The config extra must be present, so the picker has to be started through
		// ImageSelector.open.
		selected = new ArrayList<String>(config.pathList);
		// setStatusBarColor exists only from API 21 on.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(config.steepToolBarColor);
		}
		findViewById(R.id.imagepicker_title).setBackgroundColor(config.titleBgColor);
		((TextView) findViewById(R.id.imagepicker_title_tv)).setTextColor(config.titleTextColor);
		TextView back = (TextView) findViewById(R.id.imagepicker_back);
		back.setTextColor(config.titleTextColor);
		back.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.imagepicker_submit);
		submit.setTextColor(config.titleSubmitTextColor);
		submit.setOnClickListener(this);
		// Shows the preselected count before any tap, e.g. "完成(2/9)" when pathList holds two paths
		// and getMax returns 9.
		updateSubmit();

		// Reads only the file path column, newest first by DATE_ADDED; a null cursor leaves the
		// grid holding only the camera cell, if it is shown.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				images.add(c.getString(0));
			}
			c.close();
		}
		GridView grid = (GridView) findViewById(R.id.imagepicker_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	private void updateSubmit() {
		submit.setText("完成(" + selected.size() + "/" + config.getMax() + ")");
	}

	/**
	 * Returns true when one more pick would pass the maximum, showing a toast as a side effect, so
	 * it is called only before adding.
	 */
	private boolean full() {
		// With a max of 9, sizes 0 to 8 allow one more; at 9 it reports full.
		if (selected.size() < config.getMax()) {
			return false;
		}
		Toast.makeText(this, "最多选择" + config.getMax() + "张", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the camera cell only when showCamera; otherwise it is the first image.
		if (config.showCamera && position == 0) {
			// The camera is refused when full because the shot is selected automatically in
			// onActivityResult.
			if (!full()) {
				// Photos go into config.filePath under the external storage root; the millisecond
				// timestamp keeps each shot's file name distinct.
				File dir = new File(Environment.getExternalStorageDirectory(), config.filePath);
				dir.mkdirs();
				photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				startActivityForResult(intent, TAKE_PHOTO);
			}
			return;
		}
		// getItem already subtracts the camera offset, so position maps straight to a path.
		String path = (String) adapter.getItem(position);
		// Removing is always allowed, even at the maximum; only adding is capped.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (!full()) {
			selected.add(path);
		}
		// Redraws every cell so the checkboxes match selected, then refreshes the counter.
		adapter.notifyDataSetChanged();
		updateSubmit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the camera request with a pending target file is handled.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && photo != null) {
			// Prepending keeps newest-first order; the photo appears at grid position 1 with the
			// camera cell, or 0 without.
			images.add(0, photo.getAbsolutePath());
			// No maximum check here, since onItemClick refused the camera when the selection was
			// already full.
			selected.add(photo.getAbsolutePath());
			adapter.notifyDataSetChanged();
			updateSubmit();
		}
	}

	@Override
	public void onClick(View v) {
		// Only submit sets a result; back finishes with the default cancelled result and no path
		// list.
		if (v == submit) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, selected));
		}
		finish();
	}

	/**
	 * Grid positions are the images list shifted by offset(): with the camera shown, position 0 is
	 * the camera cell and position 3 shows images.get(2).
	 */
	private class ImageAdapter extends BaseAdapter {
		private int offset() {
			return config.showCamera ? 1 : 0;
		}

		@Override
		public int getCount() {
			return images.size() + offset();
		}

		@Override
		public Object getItem(int position) {
			// The camera cell has no path, so it yields null.
			return position < offset() ? null : images.get(position - offset());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < offset()) {
				if (cameraView == null) {
					cameraView = new TextView(ImageSelectorActivity.this);
					// Fixed 110 dp height converted to pixels by screen density, e.g. 330 px at
					// density 3.
					cameraView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							(int) (110 * getResources().getDisplayMetrics().density)));
					cameraView.setGravity(Gravity.CENTER);
					cameraView.setBackgroundColor(Color.DKGRAY);
					cameraView.setTextColor(Color.WHITE);
					cameraView.setText("拍照");
				}
				return cameraView;
			}
			// A recycled camera cell is a bare TextView and cannot hold an image or checkbox, so a
			// fresh item is inflated instead.
			if (convertView == null || convertView == cameraView) {
				convertView = getLayoutInflater().inflate(R.layout.imagepicker_item, parent, false);
			}
			String path = (String) getItem(position);
			// The config's loader decides how the path is decoded and shown; the checkbox is set
			// on every bind because cells are recycled.
			config.loader.displayImage(ImageSelectorActivity.this, path,
					(ImageView) convertView.findViewById(R.id.imagepicker_image));
			((CheckBox) convertView.findViewById(R.id.imagepicker_check)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
