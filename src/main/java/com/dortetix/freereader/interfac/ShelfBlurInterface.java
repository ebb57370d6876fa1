/*
 * One-method callback whose boolean argument gives the open or closed folder state.
 */
package com.dortetix.freereader.interfac;

/** The shelf asks for its blurred background: true when a folder opens, false when it closes. */
public interface ShelfBlurInterface {
	void makeBitmap(boolean show);
}
