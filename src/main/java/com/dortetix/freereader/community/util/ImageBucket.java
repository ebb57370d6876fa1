/*
 * Serializable holder for one gallery folder's display name and image paths, filled by
 * AlbumHelper.
 */
package com.dortetix.freereader.community.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 相册的一个文件夹：名称及其中图片的路径 */
public class ImageBucket implements Serializable {
	public String bucketName;
	public List<String> imageList = new ArrayList<String>();
}
