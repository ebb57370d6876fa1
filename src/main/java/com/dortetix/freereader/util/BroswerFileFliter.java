/*
 * A FileFilter that accepts visible directories and any file whose lower-cased name ends in .txt,
 * so a hidden directory passes only through that extension test.
 */
package com.dortetix.freereader.util;

import java.io.File;
import java.io.FileFilter;

public class BroswerFileFliter implements FileFilter {

	private String[] extension = { ".txt"};

	@Override
	public boolean accept(File pathname) {
		if (pathname.isDirectory() && !pathname.isHidden()) {
			return true;
		}
		for (String ext : extension) {
			if (pathname.getName().toLowerCase().endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

}
