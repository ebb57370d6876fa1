/*
 * Singleton that reads MediaStore images newest first and groups them by parent folder into
 * ImageBucket objects. init must supply a Context before the first query; the list is cached until
 * a refresh is asked for, and clearHelper drops both the cache and the context, so init is needed
 * again after it.
 */
package com.dortetix.freereader.community.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 从 MediaStore 读取相册图片，按所在文件夹分组 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private List<ImageBucket> buckets;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/** 各文件夹及其图片，新的在前；refresh 为 true 或还未读过时重新查询 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// A cached list is returned as-is, so images added since the last query appear only with
		// refresh set to true.
		if (buckets != null && !refresh) {
			return buckets;
		}
		// LinkedHashMap keeps folders in the order of their newest image, since rows arrive newest
		// first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(0);
				// Grouping is by folder path, not display name, so two folders with the same name
				// stay separate; each bucket takes its name from the first (newest) row seen.
				String folder = new File(path).getParent();
				ImageBucket bucket = map.get(folder);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = c.getString(1);
					map.put(folder, bucket);
				}
				bucket.imageList.add(path);
			}
			c.close();
		}
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}

	public void clearHelper() {
		buckets = null;
		context = null;
	}
}
