/*
 * Plain holder whose fields map one-to-one onto the columns of ContentHelper's chapters table.
 */
package com.dortetix.freereader.entity;

/** One chapter of an online (or Yisou) book's chapter list. */
public class OnlineChapterInfo {
	public int id;
	public String chapterid;
	public String name;
	public int type;
	public int nid;
}
