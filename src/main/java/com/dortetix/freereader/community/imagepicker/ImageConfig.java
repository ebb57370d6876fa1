/*
 * Serializable image picker settings, built with its Builder, whose setters write straight into
 * one ImageConfig; the fields are package-private and read from within this package.
 */
package com.dortetix.freereader.community.imagepicker;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 选图配置：标题栏颜色、多选及最大张数、拍照、已选图片、拍照保存目录（外部存储下） */
public class ImageConfig implements Serializable {
	ImageLoader loader;
	int steepToolBarColor = Color.BLACK;
	int titleBgColor = Color.BLACK;
	int titleSubmitTextColor = Color.WHITE;
	int titleTextColor = Color.WHITE;
	boolean mutiSelect;
	int maxSize = 9;
	boolean showCamera;
	ArrayList<String> pathList = new ArrayList<String>();
	String filePath = "/ImageSelector/Pictures";

	/**
	 * Private, so a config is made only through the Builder.
	 */
	private ImageConfig() {
	}

	/** 单选时最多一张 */
	int getMax() {
		// e.g. maxSize 9 gives 9 with multi-select on and 1 with it off.
		return mutiSelect ? maxSize : 1;
	}

	public static class Builder {
		private final ImageConfig config = new ImageConfig();

		public Builder(ImageLoader loader) {
			config.loader = loader;
		}

		public Builder steepToolBarColor(int color) {
			config.steepToolBarColor = color;
			return this;
		}

		public Builder titleBgColor(int color) {
			config.titleBgColor = color;
			return this;
		}

		public Builder titleSubmitTextColor(int color) {
			config.titleSubmitTextColor = color;
			return this;
		}

		public Builder titleTextColor(int color) {
			config.titleTextColor = color;
			return this;
		}

		public Builder mutiSelect() {
			config.mutiSelect = true;
			return this;
		}

		public Builder mutiSelectMaxSize(int size) {
			config.maxSize = size;
			return this;
		}

		public Builder showCamera() {
			config.showCamera = true;
			return this;
		}

		public Builder pathList(List<String> paths) {
			// Copies the list, so later changes to the caller's list do not reach the config.
			config.pathList = new ArrayList<String>(paths);
			return this;
		}

		public Builder filePath(String path) {
			config.filePath = path;
			return this;
		}

		public ImageConfig build() {
			// Returns the same instance every time, so builder calls made after build still change
			// a config already handed out.
			return config;
		}
	}
}
