/*
 * ImageLoader that has Glide load a local file path into the view, center-cropped and faded in,
 * with a default photo shown while it loads.
 */
package com.dortetix.freereader.community.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import com.dortetix.freereader.R;
import com.bumptech.glide.Glide;

import java.io.File;

/** 用 Glide 加载本地图片 */
public class ImageGlideLoader implements ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView) {
		Glide.with(context).load(new File(path)).placeholder(R.drawable.ic_photo_default)
				.centerCrop().crossFade().into(imageView);
	}
}
