/*
 * A folder shown on the shelf as a BookItem, whose name and folderID hold its title and id and
 * whose icons list holds the books loadShelf grouped into it. Because it is not a plain BookItem
 * it never equals one.
 */
package com.dortetix.freereader.bookshelf.util;

import java.util.ArrayList;
import java.util.List;

/** A shelf folder: shown like a book (name = its title, folderID = its id) holding its books. */
public class FolderInfo extends BookItem {
	private List<BookItem> icons = new ArrayList<BookItem>();

	public List<BookItem> getIcons() {
		return icons;
	}

	public void setIcons(List<BookItem> icons) {
		this.icons = icons;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setTitle(String title) {
		this.name = title;
	}

	public void setTitleID(String titleID) {
		this.folderID = titleID;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
}
