/*
 * Interface the picker calls to draw one image path into a grid cell; being Serializable lets it
 * travel inside the picker's serialized configuration.
 */
package com.dortetix.freereader.community.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** 选图页显示图片的方式（随配置一起传给选图页） */
public interface ImageLoader extends Serializable {
	void displayImage(Context context, String path, ImageView imageView);
}
