/*
 * String keys shared across the app, kept as public static fields that are not final, so a
 * reassignment anywhere changes the value every reader sees.
 */
package com.dortetix.freereader.util;

/**
 *<p>功能:广播action：添加book更新书架、更新书架、更新服务器端的书架数据、刷新社区信息</p>
 **/
public class BroadcastReceiverAction {
	public static String upDataShelfAddBook="add_book_updata_shelf_dortetix_read";
	public static String updataShelf="updata_shelf_allbook_dortetix_read";
	public static String upDataServerShelf="updata_server_shelf_data";
	//刷新社区webview的页面
	public static String refreshWebView="refresh_community_webview";
	
}
