/*
 * Shows, in one scrolling grid, every image path of the album buckets passed in the "imagelistall"
 * extra, in bucket order. The title is the bucket's name when exactly one bucket is passed, else
 * "相册". Each cell is a cropped ImageView filled through ImageGlideLoader.
 */
package com.dortetix.freereader.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetix.freereader.R;
import com.dortetix.freereader.community.imagepicker.ImageGlideLoader;
import com.dortetix.freereader.community.util.ImageBucket;

import java.util.ArrayList;
import java.util.List;

/** 相册：显示传入的各文件夹（"imagelistall"）里的图片 */
public class ImageGridActivity extends Activity {
	private final List<String> paths = new ArrayList<String>();
	private final ImageGlideLoader loader = new ImageGlideLoader();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid);
		List<ImageBucket> buckets = (List<ImageBucket>) getIntent().getSerializableExtra("imagelistall");
		for (ImageBucket bucket : buckets) {
			paths.addAll(bucket.imageList);
		}
		((TextView) findViewById(R.id.top_title_tv)).setText(buckets.size() == 1 ? buckets.get(0).bucketName : "相册");
		findViewById(R.id.boe_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 110 dp in pixels; e.g. density 2.0 gives a 220 px row height.
		final int size = (int) (110 * getResources().getDisplayMetrics().density);
		((GridView) findViewById(R.id.image_grid)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is; only new cells get the size and crop set.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(ImageGridActivity.this);
					iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				loader.displayImage(ImageGridActivity.this, paths.get(position), iv);
				return iv;
			}
		});
	}
}
