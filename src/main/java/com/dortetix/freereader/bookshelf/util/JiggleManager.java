/*
 * Holds the edit-mode flag and the pages that follow it; changing the flag redraws every
 * registered page.
 */
package com.dortetix.freereader.bookshelf.util;

import java.util.ArrayList;
import java.util.List;

/** The shelf's edit mode: while it is on, the icons of its pages jiggle and taps select books. */
public class JiggleManager {
	private boolean jigging;
	private final List<SpringBoardPage> pages = new ArrayList<SpringBoardPage>();

	public boolean isJigging() {
		return jigging;
	}

	public void jiggle() {
		jigging = true;
		// false only starts or clears the animations; check marks need a rebinding redraw.
		drawAll(false);
	}

	public void unjiggle() {
		jigging = false;
		drawAll(false);
	}

	/** The pages that follow this edit mode: the shelf and an open folder. */
	public void addPage(SpringBoardPage page) {
		// setBooks calls this on every reload, and the check keeps a page from being added twice.
		if (!pages.contains(page)) {
			pages.add(page);
		}
	}

	public void removePage(SpringBoardPage page) {
		pages.remove(page);
	}

	public void drawAll(boolean reload) {
		for (SpringBoardPage p : pages) {
			p.drawStart(reload);
		}
	}
}
