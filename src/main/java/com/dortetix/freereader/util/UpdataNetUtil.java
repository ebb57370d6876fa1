/*
 * Builds the app's signed HTTP requests to the book server, sends them through the shared Volley
 * queue, and applies the replies to the current user, the local book database and the UI. Nearly
 * every call turns its arguments into a JSON string and passes it through getParamMap to get the
 * signed form fields. It then posts them to the "apiindex" base URL plus an endpoint path read
 * from the config. A reply counts as a success only when ServerNo is "SN000"; other codes go to
 * getErrorMassage, which shows a toast or forces a new login. A successful login runs updataShelf,
 * which may go on to synchroBookShelf and getRequestBookUpdate, and shelf changes are announced
 * with the upDataShelfAddBook broadcast.
 */
package com.dortetix.freereader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.bookshelf.util.FolderInfo;
import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.dortetix.freereader.protocol.JsonObjectPostRequest;
import com.dortetix.freereader.ui.usercenter.UserInfoActivity;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataNetUtil {

	public static String TAG = "UpdataNetUtil";
	public static int ALIAS_PAY_COAD = 3;

	/**
	 * 网络请求Map获取
	 */
	public static Map<String, String> getParamMap(String urlpath,
			String paramStr, boolean isNeedUserTest) {
		// Builds the six form fields every signed request carries: signature, time, guid, param,
		// version and deviceid. The signature is the MD5 from CommonUtil.md5Interface of urlpath,
		// time, uid, the raw param string and the token, joined in that order with no separators.
		// The server can only verify it if it joins the same values in the same order. For example
		// urlpath "a/b", time 1000, uid "0" and param "{}" sign the text "a/b10000{}" followed by
		// the token.
		Map<String, String> maps = new HashMap<String, String>();
		// Without isNeedUserTest the request is anonymous: guid "0" and the fixed default token go
		// into the signature. With it, the current user's token is passed through
		// CommonUtil.cryptToken and their ID becomes guid, so the user must already be logged in.
		String uid = "0";
		String token = "SIGN_TOKEN_PLACEHOLDER";
		if (isNeedUserTest) {
			token = CommonUtil.cryptToken(AppData.getCurrentUser().getToken());
			uid = AppData.getCurrentUser().getID();
		}
		DebugLog.e("getParamMap", "uid=" + uid);
		// Whole seconds, because the same value is sent as "time" and is also part of the signed
		// text. getErrorMassage's SN002 toast asks the user to correct the phone time.
		long time = System.currentTimeMillis() / 1000;
		DebugLog.e("getParamMap--", "获取系统时间---" + time);
		String paths = urlpath + time + uid + paramStr + token;
		// Newlines are removed from the whole signed text. A param containing line breaks is
		// therefore signed without them, while "param" still sends them unchanged.
		paths = paths.replaceAll("\n", "");
		paths = CommonUtil.md5Interface(paths);

		String clientVersion = AppData.getConfig().getDeviveInfo()
				.getVersionName();
		String interfaceVersion = AppData.getConfig().getDeviveInfo()
				.getInterfaceVersion();
		String client = "3";
		String osVersion = AppData.getConfig().getDeviveInfo()
				.getSystemVersion();
		// Interface version, client "3", app version and OS version joined by underscores, for
		// example "2_3_1.0_9".
		String version = interfaceVersion + "_" + client + "_" + clientVersion
				+ "_" + osVersion;
		DebugLog.e("version", version);
		String imei = AppData.getConfig().getDeviveInfo().getImei();
		String macAdress = CommonUtil.getLocalMacAddress(AppData
				.getApplicationInstance());
		// IMEI directly followed by the MAC address, with no separator between them.
		String deviceID = imei + macAdress;

		maps.put("signature", paths);
		maps.put("time", time + "");
		maps.put("guid", uid);
		maps.put("param", paramStr);
		maps.put("version", version);
		maps.put("deviceid", deviceID);
		return maps;

	}

	/**
	 * 网页json数据获取
	 */
	public static Map<String, String> getWebParamMap(String urlpath,
			String paramStr, boolean isNeedUserTest) {
		// Builds the same six fields as getParamMap, but "param" holds the Base64 of the JSON
		// text, and that encoded form is also what gets signed. The map is meant to be turned into
		// a query string by getWebUrl, as getUserPage does.
		Map<String, String> maps = new HashMap<String, String>();
		String uid = "0";
		String token = "SIGN_TOKEN_PLACEHOLDER";
		if (isNeedUserTest) {
			token = CommonUtil.cryptToken(AppData.getCurrentUser().getToken());
			uid = AppData.getCurrentUser().getID();
		}
		DebugLog.e("getWebParamMap", "WebParamMap，uid=" + uid);
		long time = System.currentTimeMillis() / 1000;
		DebugLog.e("------------------", paramStr);
		// Android's Base64.DEFAULT breaks its output into lines and ends it with a newline. Those
		// breaks are removed before the value is signed and sent, otherwise both signature and
		// param would contain them. getBytes uses the platform default charset.
		byte[] bs = Base64.encode(paramStr.getBytes(), Base64.DEFAULT);
		String tmpParam = new String(bs);
		DebugLog.e("--------hou", tmpParam);
		tmpParam = tmpParam.replaceAll("\n", "");
		String paths = urlpath + time + uid + tmpParam + token;
		paths = paths.replaceAll("\n", "");
		paths = CommonUtil.md5Interface(paths);

		String clientVersion = AppData.getConfig().getDeviveInfo()
				.getVersionName();
		String interfaceVersion = AppData.getConfig().getDeviveInfo()
				.getInterfaceVersion();
		String client = "3";
		// Unlike getParamMap, this version string has no OS part, for example "2_3_1.0".
		String version = interfaceVersion + "_" + client + "_" + clientVersion;
		DebugLog.e("version", version);
		String imei = AppData.getConfig().getDeviveInfo().getImei();
		String macAdress = CommonUtil.getLocalMacAddress(AppData
				.getApplicationInstance());
		String deviceID = imei + macAdress;
		maps.put("signature", paths);
		maps.put("time", time + "");
		maps.put("guid", uid);
		maps.put("param", tmpParam);
		maps.put("version", version);
		maps.put("deviceid", deviceID);
		return maps;
	}

	/**
	 * 请求书籍更新
	 */
	public static void getRequestBookUpdate(final List<BookItem> mBookList) {
		// Asks the server for the current chapter counts of the shelf's online books and marks
		// local books whose count has grown as updated. The request is anonymous. A null or empty
		// list returns before any request is made. So does a list in which every id is -1 or -2,
		// because the joined id string stays empty.
		DebugLog.e(TAG, "getRequestBookUpdate---请求书籍更新");
		if (mBookList == null || mBookList.size() == 0) {
			DebugLog.e(TAG, "getRequestBookUpdate---没有书籍退出更新");
			return;
		}
		JSONObject object = new JSONObject();
		String books = "";
		try {
			for (int i = 0; i < mBookList.size(); i++) {
				BookItem item = mBookList.get(i);
				// Ids -1 and -2 are not sent. updataShelf gives -1 to books with bookFileType 1,
				// and synchroBookShelf identifies those by gid instead.
				if (item.onlineID != -2 && item.onlineID != -1) {
					books += item.onlineID + "##";
				}
			}
			DebugLog.e("书籍id拼接--", books);
			if (TextUtils.isEmpty(books)) {
				return;
			}
			// Cuts off the trailing separator: ids 5, -1 and 9 first give "5##9##" and then
			// "5##9".
			books = books.substring(0, books.lastIndexOf("##"));
			DebugLog.e("书籍id拼接--去除", books);
			object.put("books", books);
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.e("更新书籍catch", e.toString());
		}
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("bookUpdate");
		Map<String, String> maps = getParamMap(urlpath, object.toString(),
				false);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(urlbase
				+ urlpath, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.e("updatautilbooks", response.toString());
				try {
					String serverNo = response.getString("ServerNo");
					// ResultData is first checked as a non-empty string and then read as an
					// object. An empty ResultData skips both the updates and the broadcast.
					if ("SN000".equals(serverNo)
							&& !TextUtils.isEmpty(response
									.getString("ResultData"))) {
						JSONArray list = response.getJSONObject("ResultData")
								.getJSONArray("booklist");

						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = (JSONObject) list.get(i);
							BookItem item_book = AppData.getDataHelper()
									.getBookItem(obj.getInt("articleid"));
							// A book is refreshed only when the server count is greater than the
							// stored chapterTotal; an equal or lower count leaves it alone. Only
							// onlineID, chapter count, isUpdate and status reach the database
							// through updateOnlineBookOnlyCount. The title, description and URLs
							// set on item_book are not written by that call.
							if (item_book.chapterTotal < obj.getLong("counts")) {
								item_book.onlineID = obj.getInt("articleid");
								item_book.chapterTotal = obj.getLong("counts");
								item_book.name = obj.getString("title");
								item_book.description = obj
										.getString("description");
								item_book.detailUrl = obj.getString("url");
								item_book.coverUrl = obj.getString("image");
								item_book.status = obj.getInt("status");
								item_book.isUpdate = 1;
								AppData.getDataHelper()
										.updateOnlineBookOnlyCount(
												item_book.onlineID,
												item_book.chapterTotal,
												item_book.isUpdate,
												item_book.status);

							}
						}
						// Sent after every SN000 reply with data, even when no book changed, so
						// listeners reload the shelf either way.
						Intent intent2 = new Intent(
								BroadcastReceiverAction.upDataShelfAddBook);
						AppData.getApplicationInstance().sendBroadcast(intent2);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 登陆请求
	 */
	public static void loginUserWithAccount(final String name,
			final String mPassWord, boolean isNeedMD5, int loginType,
			final RequestCallbackInterface callBack) {
		// Logs in and, on success, stores the account in AppData's current user. With isNeedMD5
		// false the password is sent exactly as given. With isNeedMD5 true it is MD5-hashed, and
		// for loginType 1 or 2 a fixed string is prefixed before hashing; other types hash the
		// bare password. originPlat carries loginType and loginPlat is always 3.
		DebugLog.e(TAG, "---用户登录");
		String str = mPassWord;
		if (isNeedMD5) {
			if (loginType == 1 || loginType == 2) {
				str = "www.reader-site.example" + str;
			}
		}
		// Final so the response listener stores exactly the value that was sent, hashed or not,
		// through setPassword.
		final String password = isNeedMD5 ? CommonUtil.md5Interface(str) : str;
		JSONObject object = new JSONObject();
		try {
			object.put("loginName", name);
			object.put("password", password);
			object.put("originPlat", loginType);
			object.put("loginPlat", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("account_login");
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				false);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(urlbase
				+ urlpath, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String serverNo = response.getString("ServerNo");
					if ("SN000".equals(serverNo)
							&& !TextUtils.isEmpty(response
									.getString("ResultData"))) {
						JSONObject resultData = response
								.getJSONObject("ResultData");
						String uid = resultData.getString("guid");
						String token = resultData.getString("token");
						String logo = resultData.getString("logo");
						// The user fields are set before the logo download, the messages and the
						// callback, so anything reacting to them reads the new account.
						AppData.getCurrentUser().setID(uid);
						AppData.getCurrentUser().setPassword(password);
						AppData.getCurrentUser().setUserName(name);
						AppData.getCurrentUser().setToken(token);
						AppData.getCurrentUser().setUserPlatform(loginType);
						DebugLog.e("登录成功", "存--guid  " + uid + "登录平台  "
								+ loginType);
						downloadUserLogo(logo);
						// Success order: message 262147, login flag set, shelf refresh, message
						// 393219, then callback code 393217. Every failure path instead sends
						// message 262148, calls back with 393218 and clears the login flag.
						AppData.getClient().sendCallBackMsg(262147);
						AppData.getCurrentUser().setLogin(true);
						if (AppData.getCurrentUser().isLogin()) {
							// updataShelf signs with the user's token and ID, so it must run after
							// they are stored above. false means its error toasts are shown.
							updataShelf(AppData.getApplicationInstance(), false);
						}
						AppData.getClient().sendCallBackMsg(393219);
						callBack.requestCode(393217, null);
					} else {
						// Shows the toast for the server code first. For session codes
						// getErrorMassage also clears the stored user.
						getErrorMassage(AppData.getApplicationInstance(),
								serverNo);
						AppData.getClient().sendCallBackMsg(262148);
						callBack.requestCode(393218, null);
						AppData.getCurrentUser().setLogin(false);
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is reported the same way as a refused login.
					DebugLog.e("login_user", "error");
					AppData.getClient().sendCallBackMsg(262148);
					AppData.getCurrentUser().setLogin(false);
					callBack.requestCode(393218, null);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppData.getClient().sendCallBackMsg(262148);
				callBack.requestCode(393218, null);
				AppData.getCurrentUser().setLogin(false);
			}
		}, maps);

		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 点击书籍
	 */
	public static void bookClickCount(int id) {

		// Reports a read of book id. Nothing depends on the reply, which is only logged. It uses a
		// StringRequest whose getParams returns the signed map, so the fields go out as a
		// form-encoded POST body.
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("urlreadindex");
		DebugLog.d(TAG, urlbase + urlpath);
		JSONObject object = new JSONObject();
		try {
			object.put("bookid", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				false);
		StringRequest postRequest = new StringRequest(Request.Method.POST, urlbase
				+ urlpath, new Response.Listener<String>() {
			@Override
			public void onResponse(String respon) {
				DebugLog.e("统计书点击量", respon);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String tiShi = "网络错误";
				DebugLog.d(TAG, tiShi + error.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return maps;
			}
		};
		AppData.getRequestQueue().add(postRequest);
	}

	/**
	 * 下载用户头像
	 */
	public static void downloadUserLogo(String url) {
		// Downloads the avatar at url, saves it to getUserLogoPath, then sends message 393219 so
		// listeners can reload it. Max width and height of 0 make Volley decode the image at full
		// size. On failure the error is only logged and any saved file stays as it was.
		ImageRequest request = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						DebugLog.e("", "存登录头像");
						BitmapTool.saveBitmap(response, AppData.getConfig()
								.getUserLogoPath());
						AppData.getClient().sendCallBackMsg(393219);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.e("response", "logo失败" + error.toString());
					}
				});
		AppData.getRequestQueue().add(request);

	}

	/**
	 * 注册
	 */

	public static void registerUser(final String accountStr,
			final String username, final String mPassword, String code,
			final RequestCallbackInterface callBack) {

		// Creates an account. The password is MD5-hashed with no prefix, as login does for types
		// other than 1 and 2. On success the user is logged in with platform 3. Unlike
		// loginUserWithAccount, no shelf refresh is started.
		final String password = CommonUtil.md5Interface(mPassword);
		JSONObject object = new JSONObject();
		try {
			object.put("nickname", username);
			object.put("password", password);
			object.put("account", accountStr);
			object.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("account_create");
		DebugLog.d(TAG, urlbase + urlpath);
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				false);
		DebugLog.e("注册", urlbase + urlpath);
		StringRequest postRequest = new StringRequest(Request.Method.POST, urlbase
				+ urlpath, new Response.Listener<String>() {
			@Override
			public void onResponse(String respon) {
				try {
					// The reply is parsed from the raw string here, so malformed JSON reaches the
					// catch and is reported as a failure.
					JSONObject response = new JSONObject(respon);
					String serverNo = response.getString("ServerNo");

					if ("SN000".equals(serverNo)
							&& !TextUtils.isEmpty(response
									.getString("ResultData"))) {
						JSONObject resultData = response
								.getJSONObject("ResultData");
						String uid = resultData.getString("guid");
						String token = resultData.getString("token");
						String logo = resultData.getString("logo");
						if (logo.contains("http://")) {
							downloadUserLogo(logo);
						}

						AppData.getCurrentUser().setID(uid);
						AppData.getCurrentUser().setToken(token);
						AppData.getCurrentUser().setPassword(password);
						// The account string, not the nickname, is stored as the user name.
						AppData.getCurrentUser().setUserName(accountStr);
						AppData.getCurrentUser().setUserPlatform(3);
						DebugLog.e("注册成功", "guid=" + uid + ",name=" + username);
						AppData.getClient().sendCallBackMsg(262147);
						AppData.getCurrentUser().setLogin(true);
						callBack.requestCode(393217, null);

					} else {
						getErrorMassage(AppData.getApplicationInstance(),
								serverNo);
						// A refused registration does not change the login flag.
						AppData.getClient().sendCallBackMsg(262148);
						callBack.requestCode(393218, null);
					}
				} catch (JSONException e) {
					AppData.getClient().sendCallBackMsg(262148);
					callBack.requestCode(393218, null);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppData.getClient().sendCallBackMsg(262148);
				callBack.requestCode(393218, null);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return maps;
			}
		};
		AppData.getRequestQueue().add(postRequest);
	}

	/**
	 * 发布投票
	 */

	public static void postVoteInfo(String urlpath, Map<String, String> maps,
			final Context context) {
		// Posts a vote to urlpath, using a map the caller has already signed, for example with
		// getParamMap. context must be an Activity, because success casts it and finishes it.
		// Success then sends refreshWebView so a listening page can reload. Server errors go to
		// getErrorMassage; network errors show a failure toast.
		String urlbase = AppData.getConfig().getUrl("apiindex");
		DebugLog.d(TAG, urlbase + urlpath);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(urlbase
				+ urlpath, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.e(TAG, "发起投票---" + response.toString());
				try {
					String serverNo = response.getString("ServerNo");
					if ("SN000".equals(serverNo)
							&& !TextUtils.isEmpty(response
									.getString("ResultData"))) {
						Toast.makeText(context, "发起成功", Toast.LENGTH_SHORT).show();
						((Activity) context).finish();
						Intent intent = new Intent(
								BroadcastReceiverAction.refreshWebView);
						context.sendBroadcast(intent);

					} else {
						getErrorMassage(context, serverNo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String tiShi = "网络错误";
				DebugLog.d(TAG, tiShi + error.toString());
				Toast.makeText(context, "发起失败", Toast.LENGTH_SHORT).show();
			}
		}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 用户中心
	 */
	public static void getUserPage(final String nickname, final String pageurl,
			final String guidPath, final Context context) {
		// Looks up a user's guid by nickname, then opens UserInfoActivity on a signed web URL for
		// that user. An empty guid, a non-SN000 code, a parse error and a network error all end in
		// the same "user does not exist" toast.
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("urlpathuserpage");

		DebugLog.e(TAG, urlbase + urlpath + "\t\t\t" + guidPath);
		JSONObject object = new JSONObject();
		try {
			object.put("nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				false);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(urlbase
				+ urlpath, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.e(TAG, "获取用户guid接口--" + response.toString());
				try {
					String serverNo = response.getString("ServerNo");
					if ("SN000".equals(serverNo)
							&& !TextUtils.isEmpty(response
									.getString("ResultData"))) {
						JSONObject resultData;
						try {
							resultData = response.getJSONObject("ResultData");
							String uid = resultData.getString("guid");
							if (TextUtils.isEmpty(uid)) {
								Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
							} else {
								JSONObject object = new JSONObject();
								object.put("userGuid", uid);
								// userType is 1 when the guid is the current user's own ID and 2
								// for anyone else.
								if (uid.equals(AppData.getCurrentUser().getID())) {
									object.put("userType", 1);
								} else {
									object.put("userType", 2);
								}
								// Signed with the current user's token and ID even when viewing
								// someone else. guidPath is both the signed path and the path
								// appended to pageurl.
								Map<String, String> map = UpdataNetUtil
										.getWebParamMap(guidPath,
												object.toString(), true);
								String url = getWebUrl(pageurl, guidPath, map);
								Intent intent = new Intent(context,
										UserInfoActivity.class);
								intent.putExtra("url", url);
								context.startActivity(intent);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String tiShi = "网络错误";
				DebugLog.d(TAG, tiShi + error.toString());
				Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
			}
		}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 获取书籍详情
	 */
	public static void getBookDetail(int onlineID) {
		// Requests one book's details. The reply is only logged; nothing is stored or returned.
		JSONObject object = new JSONObject();
		try {
			object.put("book_id", onlineID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("bookDetail");
		DebugLog.d(TAG, urlbase + urlpath);
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				false);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(urlbase
				+ urlpath, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.e(TAG, "详情--" + response.toString());

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String tiShi = "网络错误";
				DebugLog.d(TAG, tiShi + error.toString());
			}
		}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 获取书籍信息
	 */
	public static BookItem getRequestBookDetail(String statment) {
		// Parses a book JSON string locally, with no network call. If the database already holds a
		// book with that articleid, the stored item replaces the parsed one entirely, so local
		// reading progress is kept. Otherwise the fields are copied from the JSON. On a JSON error
		// the item is returned filled only up to the field that failed.
		BookItem bookItem = new BookItem();
		try {
			JSONObject boookObj = new JSONObject(statment);
			bookItem.onlineID = boookObj.getInt("articleid");
			if (AppData.getDataHelper().foundBookOnline(bookItem.onlineID)) {
				bookItem = AppData.getDataHelper().getBookItem(
						bookItem.onlineID);
			} else {
				bookItem.name = boookObj.getString("title");
				bookItem.author = boookObj.getString("author");
				bookItem.description = boookObj.getString("description");
				bookItem.status = boookObj.getInt("status");
				bookItem.chapterTotal = boookObj.getInt("counts");
				bookItem.coverUrl = boookObj.getString("image");
				bookItem.detailUrl = boookObj.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookItem;
	}

	/**
	 * 更新书架
	 */
	public static void updataShelf(final Context context, final boolean onBackground) {
		// Compares the server shelf with the local one using the user's last sync timestamp; the
		// server's status says which side is newer. It is signed with the user's credentials, so
		// the user must be logged in. onBackground only suppresses error toasts.
		final String localTime = AppData.getCurrentUser().getSynchroTime();
		JSONObject object = new JSONObject();
		try {
			object.put("timestamp", localTime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("updatashelf");
		DebugLog.d(TAG, urlbase + urlpath);
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				true);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(urlbase
				+ urlpath, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.e(TAG, "-本地时间戳---" + localTime);
				DebugLog.e(TAG, "更新书架--" + response.toString());
				String serverNo;
				try {
					serverNo = response.getString("ServerNo");
					if ("SN000".equals(serverNo)) {
						// Status 1 means the server is newer and the local online list is
						// replaced. Status 2 means local is newer and is uploaded. Status 3 means
						// both are equal. Status -1 means the server has nothing, so the shelf is
						// seeded from the guest database and uploaded. Any other value does
						// nothing.
						int status = response.getJSONObject("ResultData")
								.getInt("status");
						if (status == 1) {
							// server是新数据
							DebugLog.e("更新书架--", "server书架是新数据——开始更新书架");
							JSONArray list = response
									.getJSONObject("ResultData").getJSONArray(
											"bookshelf");
							// All local online books are removed before inserting, so books
							// missing from the server list disappear locally.
							AppData.getDataHelper().deleteAllOnline();
							List<BookItem> list_new = new ArrayList<BookItem>();
							for (int i = 0; i < list.length(); i++) {
								BookItem item = new BookItem();
								JSONObject object = list.getJSONObject(i);
								item.name = object.getString("title");
								// Entries with bookFileType 1 get onlineID -1 and keep their
								// identity in esGid, matching how synchroBookShelf sends them
								// back.
								if (object.getInt("bookFileType") != 1) {
									item.onlineID = object.getInt("id");
								} else {
									item.onlineID = -1;
								}
								item.detailUrl = object.getString("url");
								item.coverUrl = object.getString("cover");
								// 当前阅读的章节
								item.lastChapterPos = object
										.getInt("lastChapterPos");
								item.lastDate = object.getLong("lastDate");
								item.folderID = object.getString("folderID");
								item.folderName = object.getString("folderName");
								item.isUpdate = object.getInt("updateStatus");
								// 总章节
								item.chapterTotal = object
										.getLong("chapterCounts");
								item.author = object.getString("author");
								item.status = object.getInt("status");
								// Read as strings first so that empty values leave nid and gid
								// unset, instead of making getInt throw.
								String esNid = object.getString("esNid");
								if (!TextUtils.isEmpty(esNid)) {
									item.nid = object.getInt("esNid");
								}
								String esGid = object.getString("esGid");
								if (!TextUtils.isEmpty(esGid)) {
									item.gid = object.getInt("esGid");
								}
								// orderId and folderOrder both take the server's index.
								// synchroBookShelf later uses them as tie breakers when timestamps
								// are equal.
								item.orderId = i;
								item.folderOrder = i;
								list_new.add(item);
							}

							AppData.getDataHelper().insertBookList(list_new);
							// The server timestamp becomes the local sync time, and the next
							// updataShelf or synchroBookShelf call sends it back.
							AppData.getCurrentUser().setSynchroTime(
									response.getJSONObject("ResultData")
											.getString("timestamp"));
							DebugLog.e("发广播", "ok");
							Intent intent2 = new Intent(
									BroadcastReceiverAction.upDataShelfAddBook);
							AppData.getApplicationInstance().sendBroadcast(
									intent2);
							getRequestBookUpdate(AppData.getDataHelper()
									.getonLineBookList());
						} else if (status == 2) {
							// 是老书籍
							DebugLog.e("更新书架--", "server书架是老书籍——开始同步书架");
							synchroBookShelf(context);
							getRequestBookUpdate(AppData.getDataHelper()
									.getonLineBookList());
						} else if (status == 3) {
							// 与本地书架相同
							DebugLog.e("更新书架--", "server书架与本地书架相同 ——无需更新 同步");
							getRequestBookUpdate(AppData.getDataHelper()
									.getonLineBookList());
						} else if (status == -1) {
							// 还没有上传书架
							DebugLog.e("更新书架--", "server还有没数据——开始同步书架");
							// Copies the guest shelf stored under uid "0" into the current user's
							// database before uploading it. Unlike the other branches, no chapter
							// update check runs here.
							List<BookItem> list = AppData.getUidDataHelper("0")
									.getBookShelfList();
							AppData.getDataHelper().insertBookList(list);
							synchroBookShelf(context);
						}

					} else {
						if (!onBackground) {
							getErrorMassage(AppData.getApplicationInstance(),
									serverNo);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String tiShi = "更新书架——网络错误";
				DebugLog.d(TAG, tiShi + error.toString());
				// A network failure still runs the chapter update check on the local shelf.
				getRequestBookUpdate(AppData.getDataHelper().getonLineBookList());

			}
		}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 同步书架
	 */
	public static void synchroBookShelf(Context context) {
		// Uploads the whole local online shelf in display order. It returns silently when the user
		// is not logged in or Wi-Fi is off, so the status 2 and -1 branches of updataShelf upload
		// nothing on mobile data.
		if (!AppData.getCurrentUser().isLogin()) {
			DebugLog.e("同步书架-", "没有登录---无法同步");
			return;
		}
		if (!CommonUtil.isWIFIConnected(context)) {
			DebugLog.e("同步书架-", "没有WIFI连接，无法同步");
			return;
		}
		// 同步
		Map<String, FolderInfo> folderMap = new HashMap<String, FolderInfo>();
		List<BookItem> bookliList_all = AppData.getDataHelper()
				.getonLineOrYSBookList();
		List<BookItem> mBookliList = new ArrayList<BookItem>();
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		for (BookItem bookItem : bookliList_all) {
			if (TextUtils.isEmpty(bookItem.folderID)) {
				mBookliList.add(bookItem);
			} else if (folderMap.containsKey(bookItem.folderID)) {
				FolderInfo infolder = folderMap.get(bookItem.folderID);
				if (infolder.getTimeStamp() < bookItem.getTimeStamp()) {
					infolder.setTimeStamp(bookItem.getTimeStamp());
				}
				infolder.getIcons().add(bookItem);
			} else {
				FolderInfo infolder = new FolderInfo();
				List<BookItem> childs = new ArrayList<BookItem>();
				childs.add(bookItem);
				infolder.setFolderName(bookItem.folderName);
				infolder.setTitle(bookItem.folderName);
				infolder.setTitleID(bookItem.folderID);
				infolder.setIcons(childs);
				infolder.setTimeStamp(bookItem.timeStamp);
				infolder.setOrderId(bookItem.getOrderId());
				folderMap.put(bookItem.folderID, infolder);
				mBookliList.add(infolder);

			}

		}
		// Two sorts in a row: Collections.sort is stable, so sorting by orderId and then by
		// timestamp gives newest first, with equal timestamps kept in ascending orderId. For
		// example A (order 2, ts 5), B (order 1, ts 5) and C (order 0, ts 9) end up as C, B, A.
		Collections.sort(mBookliList, new Comparator<BookItem>() {

			@Override
			public int compare(BookItem arg0, BookItem arg1) {
				return arg0.getOrderId() - arg1.getOrderId();
			}

		});
		Collections.sort(mBookliList, new Comparator<BookItem>() {

			@Override
			public int compare(BookItem arg0, BookItem arg1) {
				return arg0.timeStamp < arg1.timeStamp ? 1
						: (arg0.timeStamp == arg1.timeStamp ? 0 : -1);
			}

		});
		// The same two-pass ordering inside each folder, with folderOrder as the tie breaker.
		for (String key : folderMap.keySet()) {
			Collections.sort(folderMap.get(key).getIcons(),
					new Comparator<BookItem>() {

						@Override
						public int compare(BookItem arg0, BookItem arg1) {
							return arg0.getFolderOrder() - arg1.getFolderOrder();
						}

					});
			Collections.sort(folderMap.get(key).getIcons(),
					new Comparator<BookItem>() {

						@Override
						public int compare(BookItem arg0, BookItem arg1) {
							return arg0.timeStamp < arg1.timeStamp ? 1
									: (arg0.timeStamp == arg1.timeStamp ? 0 : -1);
						}

					});
		}

		// Flattens the sorted list. A folder writes its books one after another with their own
		// folder ID and name, while loose books get empty folder fields. Books with onlineID -1
		// are sent with gid and bookFileType 1, all others with onlineID and 0.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mBookliList.size(); i++) {
			if (mBookliList.get(i) instanceof FolderInfo) {
				for (BookItem bookItem : ((FolderInfo) mBookliList.get(i))
						.getIcons()) {
					JSONObject object = new JSONObject();
					try {
						object.put("title", bookItem.name);
						if (bookItem.onlineID != -1) {
							object.put("id", bookItem.onlineID);
							object.put("bookFileType", 0);
						} else {
							object.put("id", bookItem.gid);
							object.put("bookFileType", 1);
						}
						object.put("url", bookItem.detailUrl);
						object.put("cover", bookItem.coverUrl);
						object.put("author", bookItem.author);
						object.put("lastChapterPos", bookItem.lastChapterPos);
						object.put("lastDate", bookItem.timeStamp);
						object.put("folderID", bookItem.folderID);
						object.put("folderName", bookItem.folderName);
						object.put("updateStatus", bookItem.isUpdate);
						object.put("chapterCounts", bookItem.chapterTotal);
						object.put("lastPosition", bookItem.lastPosition);
						object.put("status", bookItem.status);
						object.put("esNid", bookItem.nid);
						object.put("esGid", bookItem.gid);

						jsonArray.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {

					JSONObject object = new JSONObject();
					object.put("title", mBookliList.get(i).name);
					if (mBookliList.get(i).onlineID != -1) {
						object.put("id", mBookliList.get(i).onlineID);
						object.put("bookFileType", 0);
					} else {
						object.put("id", mBookliList.get(i).gid);
						object.put("bookFileType", 1);
					}
					object.put("url", mBookliList.get(i).detailUrl);
					object.put("cover", mBookliList.get(i).coverUrl);
					object.put("author", mBookliList.get(i).author);
					object.put("lastChapterPos",
							mBookliList.get(i).lastChapterPos);
					object.put("lastDate", mBookliList.get(i).timeStamp);
					object.put("folderID", "");
					object.put("folderName", "");
					object.put("updateStatus", mBookliList.get(i).isUpdate);
					object.put("chapterCounts", mBookliList.get(i).chapterTotal);
					object.put("status", mBookliList.get(i).status);
					object.put("esNid", mBookliList.get(i).nid);
					object.put("esGid", mBookliList.get(i).gid);
					jsonArray.put(object);
				} catch (Exception e) {

				}
			}
		}
		JSONObject object = new JSONObject();
		try {
			object.put("bookshelf", jsonArray);
			DebugLog.e("上传书架", "本地时间戳=="
					+ AppData.getCurrentUser().getSynchroTime());
			// Sends the current local sync timestamp; this method does not change it.
			object.put("timestamp", AppData.getCurrentUser().getSynchroTime());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		DebugLog.e(TAG, "同步上传" + object.toString());
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("synchroBookShelf");
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				true);
		DebugLog.d(TAG, "同步书架url" + urlbase + urlpath);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(urlbase
				+ urlpath, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Stays "" if ServerNo is missing, and getErrorMassage does nothing for "".
				String serverNo = "";
				try {
					serverNo = response.getString("ServerNo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("SN000".equals(serverNo)) {
					DebugLog.e(TAG, "同步书架--成功" + response.toString());
				} else {
					UpdataNetUtil.getErrorMassage(
							AppData.getApplicationInstance(), serverNo);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String tiShi = "网络错误";
				DebugLog.d(TAG, tiShi + error.toString());

			}
		}, maps);
		AppData.getRequestQueue().add(jsObjRequest);

	}

	/**
	 * 上传分享信息，获取分享阅币
	 */
	public static void postShareInfo(int floor, String themeID, int type,
			String callUrl) {
		// Reports a finished share so the server can award currency, and shows the amount in a
		// toast. Not logged in means no request, since it is signed with the user's credentials.
		// floor is sent under "type", type under "origin", and success is always 1.
		if (!AppData.getCurrentUser().isLogin()) {
			return;
		}
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("urlPostshareinfo");
		String url = urlbase + urlpath;
		JSONObject object = new JSONObject();
		try {
			object.put("success", 1);
			object.put("type", floor);
			object.put("origin", type);
			object.put("content", callUrl);
			object.put("themeid", themeID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				true);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("分享--", response.toString());

						String serverNo;
						try {
							serverNo = response.getString("ServerNo");
							if ("SN000".equals(serverNo)) {
								DebugLog.e(TAG, "上传分享成功");
								String vir = response.getJSONObject(
										"ResultData").getString("money");
								// A money value of "0" shows no toast.
								if (!"0".equals(vir)) {
									Toast.makeText(
											AppData.getApplicationInstance(),
											"赠送您" + vir + "个阅币", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 充值
	 */
	public interface PayCallbackInterface {
		/**
		 * Receives the order text built by getOrderTradeNo, or "" when the request or parsing
		 * fails.
		 */
		void requestCode(String refound);
	}

	public static void getOrderTradeNo(final PayCallbackInterface callback,
			final String rmb) {
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("urlgetorderinfo");
		String url = urlbase + urlpath;
		JSONObject object = new JSONObject();
		try {
			object.put("pay", rmb);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> maps = getParamMap(urlpath, object.toString(),
				true);
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DebugLog.e("订单号--", response.toString());
						String serverNo;
						try {
							serverNo = response.getString("ServerNo");
							if ("SN000".equals(serverNo)) {
								JSONObject obj = response
										.getJSONObject("ResultData");
								callback.requestCode(obj.toString() + "\uffe5" + rmb);
							} else {
								DebugLog.e("getOrderTradeNo", "订单生成失败");
								UpdataNetUtil.getErrorMassage(
										AppData.getApplicationInstance(),
										serverNo);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							callback.requestCode("");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.requestCode("");
					}
				}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 推荐书籍
	 */
	public static void getRequestRecommand() {
		// Adds the server's recommended books to the shelf once per user. The isRecommand flag is
		// set only after a successful insert, so a failed or non-SN000 attempt is retried on the
		// next call. The request is anonymous.
		if (!AppData.getCurrentUser().isRecommand()) {
			String urlbase = AppData.getConfig()
					.getUrl("apiindex");
			String urlpath = AppData.getConfig().getUrl("bookRecommand");
			JSONObject object = new JSONObject();
			try {
				object.put("param", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> maps = getParamMap(urlpath, object.toString(),
					false);
			String url = urlbase + urlpath;
			JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							DebugLog.d(TAG, "首推--" + response.toString());
							try {
								String serverNo = response.getString("ServerNo");

								if ("SN000".equals(serverNo)) {
									JSONArray list = response.getJSONObject(
											"ResultData").getJSONArray(
											"booklist");
									List<BookItem> categoryBeans = new ArrayList<BookItem>();
									for (int i = 0; i < list.length(); i++) {

										JSONObject obj = list.getJSONObject(i);
										BookItem item = new BookItem();
										item.onlineID = obj.getInt("articleid");
										item.status = obj.getInt("status");
										item.name = obj.getString("title");
										item.author = obj.getString("author");
										item.detailUrl = obj.getString("url");
										item.coverUrl = obj.getString("image");
										item.chapterTotal = obj
												.getInt("counts");
										item.description = obj
												.getString("description");
										item.lastChapterPos = 0;
										item.lastPosition = 0;
										// Books already stored as online books are not inserted
										// again.
										if (!AppData.getDataHelper()
												.foundBookOnline(item.onlineID)
												&& !categoryBeans
														.contains(item)) {
											categoryBeans.add(item);
										}

									}
									AppData.getDataHelper().insertBookList(
											categoryBeans);
									DebugLog.d(TAG, "推荐书籍获取成功");
									// Set after the insert, so the broadcast that follows already
									// sees the added books.
									AppData.getCurrentUser().setRecommand();
									Intent intent2 = new Intent(
											BroadcastReceiverAction.upDataShelfAddBook);
									AppData.getApplicationInstance()
											.sendBroadcast(intent2);

								} else {
									DebugLog.d(TAG, "推荐书籍获取失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, maps);
			AppData.getRequestQueue().add(jsObjRequest);
		}
	}

	/**
	 * 获取用户消息数
	 */

	public static void getUserMessageCount(
			final RequestCallbackInterface callBack) {
		// Returns without calling back when the stored token or ID is empty.
		final String mcryptToken = AppData.getCurrentUser().getToken();
		final String mguid = AppData.getCurrentUser().getID();
		if (TextUtils.isEmpty(mcryptToken) || TextUtils.isEmpty(mguid)) {
			DebugLog.d(TAG, "未登录");
			return;
		}
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("message");

		JSONObject object = new JSONObject();
		try {
			object.put("param", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> maps = getParamMap(urlpath, object.toString(), true);
		String url = urlbase + urlpath;
		JsonObjectPostRequest jsObjRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DebugLog.d(TAG, "获取用户消息--" + response.toString());
						try {
							String serverNo = response.getString("ServerNo");
							if ("SN000".equals(serverNo)) {
								// SN000 passes the ResultData object with 393217. Every other
								// outcome passes null with 393218.
								callBack.requestCode(
										393217,
										response.getJSONObject("ResultData"));
							} else {
								callBack.requestCode(
										393218,
										null);
							}
						} catch (JSONException e) {
							callBack.requestCode(
									393218, null);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.requestCode(
								393218, null);
					}
				}, maps);
		AppData.getRequestQueue().add(jsObjRequest);
	}

	/**
	 * 获取WebView链接
	 */

	public static String getWebUrl(String urlBase, String urlPath,
			Map<String, String> maps) {
		// Appends maps as a query string to urlBase plus urlPath. Each value is Uri.encode'd and
		// keys are used as they are. For example urlBase "B", urlPath "p" and {guid: "1 2"} give
		// "Bp?guid=1%202". Pairs follow the map's iteration order. An empty map returns "" rather
		// than the bare URL.
		String urlpath = "?";
		if (maps.size() != 0) {
			Iterator<Entry<String, String>> iter = maps.entrySet().iterator();
			while (iter.hasNext()) {

				Entry<String, String> entry = iter.next();
				System.out.println("key= " + entry.getKey() + " and value= "
						+ entry.getValue());
				urlpath = urlpath + entry.getKey() + "=" + Uri.encode(entry.getValue())
						+ "&";
			}
			// Removes the trailing "&" left by the loop.
			urlpath = urlpath.substring(0, urlpath.length() - 1);

			return urlBase + urlPath + urlpath;
		}
		return "";
	}

	/**
	 * 错误提示
	 */

	public static void getErrorMassage(Context context, String serverNo) {
		// Shows a toast for known server codes. Unknown codes, "SN000" and "" do nothing. Toasts
		// always use the application instance; context is used only to start the login screen.
		if ("SN001".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "请求错误", Toast.LENGTH_SHORT).show();
		} else if ("SN002".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "时间不准，请校对手机时间", Toast.LENGTH_SHORT)
					.show();
		} else if ("SN003".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "版本号异常请更新客户端",
					Toast.LENGTH_SHORT).show();
		} else if ("SN004".equals(serverNo)
				|| "SN005".equals(serverNo)
				|| "SN006".equals(serverNo)
				|| "SN009".equals(serverNo)) {
			// Session codes clear the stored user. If that leaves nobody logged in, the login
			// screen opens, with FLAG_ACTIVITY_NEW_TASK because callers pass the application
			// context, and starting an activity from a non-Activity context requires that flag.
			AppData.getCurrentUser().clearUserInfo();
			if (!AppData.getCurrentUser().isLogin()) {
				Intent intet = new Intent(context, UserLoginActivity.class);
				intet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intet);
			}
		} else if ("SN011".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "帐号异常", Toast.LENGTH_SHORT).show();
		} else if ("SN012".equals(serverNo)
				|| "SN027".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "用户不存在", Toast.LENGTH_SHORT).show();

		} else if ("SN013".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "用户名已存在", Toast.LENGTH_SHORT).show();
		} else if ("SN014".equals(serverNo)
				|| "SN026".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "用户名或密码错误", Toast.LENGTH_SHORT)
					.show();
		} else if ("SN015".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "验证码错误", Toast.LENGTH_SHORT).show();
		} else if ("SN028".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "该用户名已经被使用", Toast.LENGTH_SHORT)
					.show();
		} else if ("SN030".equals(serverNo)) {
			Toast.makeText(AppData.getApplicationInstance(), "此平台登录维护中", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public interface ShareCallback {
		void requestCode(String symbo);
	}

	public interface ShareWebCallback {

		void requestCode(String url, String title, String content,
				SHARE_MEDIA media, int type);
	}
}
