/*
 * Builds and stores a book's chapter list from one of two sources, then notifies the app client.
 * The first source is keyed by onlineID; the YiSou source is keyed by gid and nid. A caller first
 * gets the shared instance through getChapterListHelper, which fixes the book in static state, and
 * then calls initChapterList or initYiSouChapterList. Each of those chooses between a first load
 * and a top-up of a cached list, and hands the fetching to getCMChapter or getYSChapter, which
 * call GetDirectoryUtil.
 */
package com.dortetix.freereader.reading.util;

import android.content.Context;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.entity.OnlineChapterInfo;
import com.dortetix.freereader.util.CommonUtil;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterListHelper {
	
	private static String LastBid = ""; 	//上次使用的书的ID
	/**
	 * Static, so every instance shares it; the instance methods read the book from here, so it
	 * must be set through getChapterListHelper before they are called.
	 */
	private static BookItem mBookItem = null;
	private static boolean isLoadHundred = false;
	
	private ChapterListHelper(){}

	public static ChapterListHelper chapterListHelper = null;
	/**
	 * Returns the singleton, but replaces it whenever the requested book differs from the stored
	 * one by onlineID or gid, so mBookItem always follows a book that differs from the stored one.
	 */
	public static ChapterListHelper getChapterListHelper(BookItem book){
		if (chapterListHelper == null) {
			chapterListHelper = new ChapterListHelper();
			mBookItem = book;
		}
		if (mBookItem.onlineID != book.onlineID || mBookItem.gid != book.gid) {
			chapterListHelper = new ChapterListHelper();
			mBookItem = book;
		}
		return chapterListHelper;
	}
	
	public void initChapterList(Context mContext){
		ArrayList<OnlineChapterInfo> mContentsList = new ArrayList<OnlineChapterInfo>();
		mContentsList.clear();
		
		// With a cached list, more chapters are fetched only when the book reports more than are
		// stored; either way the cached-branch message codes are sent.
		if(FileUtil.isContentsLoaded(mBookItem.onlineID)){
			DebugLog.e("本地有缓存","~~~~~~检查是否更新后续章节~~~~~"+mBookItem.chapterTotal);
			// Example: chapterTotal 150 against 100 stored places triggers a fetch of chapters 101
			// to 150.
			if(mBookItem.chapterTotal > AppData.getContentHelper(mBookItem.onlineID).fetchPlacesCount()){
				mContentsList = getCMChapter(mContext, true);
				AppData.getContentHelper(mBookItem.onlineID).insertChapterList(mContentsList);
				DebugLog.e("本地有缓存","~~~~~~更新后续章节~~~~~");
			}
			
			AppData.getClient().sendOnReadingMsg(327685);
			AppData.getClient().sendChapterListMsg(327704);
		}else{
			// First load: fetch the opening range, store it, then send the first-load message
			// codes.
			mContentsList = getCMChapter(mContext, false);
			AppData.getContentHelper(mBookItem.onlineID).insertChapterList(mContentsList);
			
			AppData.getClient().sendOnReadingMsg(327683);
			DebugLog.e("加载了头100章————————", "进入阅读；；；；");
			AppData.getClient().sendChapterListMsg(327705);
		}
	}
	
	public void initYiSouChapterList(Context mContext){
		ArrayList<OnlineChapterInfo> mContentsList = new ArrayList<OnlineChapterInfo>();
		mContentsList.clear();
		
		if(FileUtil.isYSContentsLoaded(mBookItem.gid)){
			DebugLog.e("本地有缓存","~~~~~~开始下载后续章节~~~~~");
			if(mBookItem.chapterTotal > AppData.getYSContentHelper(mBookItem.gid).fetchPlacesCount()){
				mContentsList = getYSChapter(mContext, true);
				AppData.getYSContentHelper(mBookItem.gid).insertChapterList(mContentsList);
			}
			AppData.getClient().sendOnReadingMsg(327685);
			AppData.getClient().sendChapterListMsg(327704);
			
		}else{
			mContentsList = getYSChapter(mContext, false);
			AppData.getYSContentHelper(mBookItem.gid).insertChapterList(mContentsList);
			
			AppData.getClient().sendOnReadingMsg(327683);
			DebugLog.e("加载了头100章————————", "进入阅读；；；；");
			AppData.getClient().sendChapterListMsg(327705);
		}
	}
	
	public ArrayList<OnlineChapterInfo> getCMChapter(Context mContext,boolean haveLoad){
		ArrayList<OnlineChapterInfo> mContentsList = new ArrayList<OnlineChapterInfo>();
		List<OnlineChapterInfo> list = null;
		
		// With a cached list, the request runs from one past its size to chapterTotal; otherwise
		// it covers positions 0 to 99. Without a network connection list stays null and the stored
		// or empty list is returned unchanged.
		if(haveLoad){
			mContentsList = AppData.getContentHelper(mBookItem.onlineID).getChapterList();
			if(CommonUtil.isNetworkConnected(mContext)){
				list = GetDirectoryUtil.getDirectoryList(mContext, mBookItem.onlineID, mContentsList.size()+1, (int)mBookItem.chapterTotal);
			}
		}else{
			if(CommonUtil.isNetworkConnected(mContext)){
				list = GetDirectoryUtil.getDirectoryList(mContext, mBookItem.onlineID, 0, 99);
			}
		}
		
		if(list != null){
			// The fetch is appended when nothing is stored or it is shorter than the stored list.
			// Otherwise it is appended only if its first title differs from the stored first
			// title, which drops a fetch that repeats the list from its start.
			if(mContentsList.size() == 0 || list.size() < mContentsList.size()){
				mContentsList.addAll(list);
			}else {
				if(!list.get(0).name .equals(mContentsList.get(0).name)){
					mContentsList.addAll(list);
				}
			}
		}
		
		return mContentsList;
	}
	
	public ArrayList<OnlineChapterInfo> getYSChapter(Context mContext,boolean haveLoad){
		ArrayList<OnlineChapterInfo> mContentsList = new ArrayList<OnlineChapterInfo>();
		List<OnlineChapterInfo> list = null;
		
		// Unlike getCMChapter, this always asks for page 1, sized to chapterTotal, or to 100 on a
		// first load.
		if(haveLoad){
			mContentsList = AppData.getYSContentHelper(mBookItem.gid).getChapterList();
			if(CommonUtil.isNetworkConnected(mContext)){
				list = GetDirectoryUtil.getYiSouDirectoryList(mContext, mBookItem.gid, mBookItem.nid, 1, (int)mBookItem.chapterTotal);
			}
		}else{
			if(CommonUtil.isNetworkConnected(mContext)){
				list = GetDirectoryUtil.getYiSouDirectoryList(mContext, mBookItem.gid, mBookItem.nid, 1, 100);
			}
		}
		
		// A successful fetch replaces the stored entries entirely; a null result, from being
		// offline or a failure, leaves the stored list as the return value.
		if(list != null){
			mContentsList.clear();
			mContentsList.addAll(list);
		}
		
		return mContentsList;
	}
}
