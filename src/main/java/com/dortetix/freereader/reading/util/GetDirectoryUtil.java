/*
 * Fetches a book's chapter directory from one of two web endpoints and turns the JSON reply into
 * OnlineChapterInfo objects. getDirectoryList posts a JSON range request to config URLs and
 * numbers the chapters itself. getYiSouDirectoryList sends a GET query and takes the numbering
 * from the reply. Both pass 15000 as the timeout and return null on a parse or request failure,
 * which callers treat as nothing fetched.
 */
package com.dortetix.freereader.reading.util;

import android.content.Context;
import android.text.TextUtils;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.entity.OnlineChapterInfo;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.HttpTastUtil;
import com.dortetix.freereader.util.UpdataNetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDirectoryUtil {
	
	public static String TAG = "GetDirectoryUtil";
	
	/**
	 * 获取网络目录
	 * @param mContext
	 * @param onlineBookID
	 * @param from
	 * @param to
	 * @return
	 */
	public static List<OnlineChapterInfo> getDirectoryList(Context mContext,int onlineBookID,int from,int to){
		String indexUrl = AppData.getConfig().getUrl("apiindex");
		String path = AppData.getConfig().getUrl("contents");
		
		// The request body is {id, from, to}; if a put failed, the object would be partly filled
		// but the request would still go out.
		JSONObject prgram_obj = new JSONObject();
		try {
			prgram_obj.put("id", onlineBookID);
			prgram_obj.put("from", from);
			prgram_obj.put("to", to);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String prgram = prgram_obj.toString();
		
		// The path and the JSON string go to UpdataNetUtil.getParamMap, whose map is sent as the
		// post parameters.
		Map<String, String> params = UpdataNetUtil.getParamMap(path, prgram, false);
		
		List<OnlineChapterInfo> list = new ArrayList<OnlineChapterInfo>();
		
		String body;
		try {
			body = HttpTastUtil.post(indexUrl + path, params, 15000);
			DebugLog.e(TAG, "目录结果---"+body);
			// An empty body, a ServerNo other than SN000 or an empty ResultData each return an
			// empty list rather than null, so callers see no chapters instead of a failure.
			if(TextUtils.isEmpty(body)){
				return list;
			}
			
			JSONObject json = new JSONObject(body);
			if(json != null){
				try {
					String ServerNo = json.getString("ServerNo");
					if(!"SN000".equals(ServerNo)){
						return list;
					}
					if(TextUtils.isEmpty(json.getString("ResultData"))){
						return list;
					}
					JSONObject json_result = json.getJSONObject("ResultData");
					JSONArray jObj = json_result.getJSONArray("chapterlist");
					for (int i = 0; i < jObj.length(); i++) {
						JSONObject jsonDirectory = jObj.getJSONObject(i);
						OnlineChapterInfo info = new OnlineChapterInfo();
						// Ids are numbered from the requested start rather than read from the
						// reply: from 101 gives 101, 102 and so on.
						info.id = from++;
						
						info.chapterid = jsonDirectory.getString("chapterid");
						info.name = jsonDirectory.getString("title");
						info.type = jsonDirectory.getInt("isvip");
						list.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return list;
	}
	
	/**
	 * 获取移搜目录
	 * @param mContext
	 * @param gid
	 * @param nid
	 * @param page_id
	 * @param size
	 * @return
	 */
	public static List<OnlineChapterInfo> getYiSouDirectoryList(Context mContext,int gid,int nid,int page_id,int size){
		List<OnlineChapterInfo> list = null;
		
		String path = AppData.getConfig().getUrl("yisoucontents");
		// The GET query is built from gid, nid, page number and page size, followed by fixed
		// client parameters.
		String url = path +"?gid="+ gid + "&nid=" + nid + "&page_id="+page_id+"&size="+size+"&cid=" 
				+ "YOUR_EASOU_CID" + "&version=002&os=android"
				+ "&udid=" + "YOUR_UDID" + "&appverion=1006";
		
		try {
			String body = HttpTastUtil.get(url, 15000);
			DebugLog.e("ys_body_目录", body);
			// An empty body or the literal text fail returns null here, whereas getDirectoryList
			// returns an empty list for an empty body.
			if(TextUtils.isEmpty(body) || body.equals("fail"))
				return null;
			JSONObject json = new JSONObject(body);
			if(json != null){
				list = new ArrayList<OnlineChapterInfo>();
				JSONArray jarr = json.getJSONArray("items");
				DebugLog.e("收到目录数", jarr.length()+"");
				for(int i = 0; i < jarr.length(); i ++){
					JSONObject obj = jarr.getJSONObject(i);
					OnlineChapterInfo chapter = new OnlineChapterInfo();
					// The reply's sort value becomes the id, and type is set to 0 for every
					// chapter from this source.
					chapter.id = obj.getInt("sort");
					chapter.name = obj.getString("chapter_name");
					chapter.nid = obj.getInt("nid");
					chapter.type = 0;
					list.add(chapter);
					DebugLog.e("添加目录---", chapter.name);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
}
