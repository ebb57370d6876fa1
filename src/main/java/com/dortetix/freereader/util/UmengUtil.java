/*
 * Wraps two Umeng SDK uses behind static helpers. startInterfaceUMTime turns an integer tag into
 * the matching MobclickAgent session or page call. UmengUpdate turns off the agent's own popup and
 * registers a listener. It then asks UmengUpdateAgent for a newer version, and the listener shows
 * the update dialog or a toast for the status it gets back.
 */
package com.dortetix.freereader.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UmengUtil{
	
	/**
	 *<p>方法名：startInterfaceUMTime</p>
	 *<p>返回值：void</p>
	 *------------------------------------------------------------
	 *<p>功能：友盟统计：1开始时间，2结束时间，3页面开始，4页面结束</p>
	 **/
	public static void startInterfaceUMTime(Context context,int tag){
		DebugLog.e("调用umeng", "开始统计");
		// Tags outside 1 to 4 match no case, so only the log line above runs.
		switch(tag){
		case 1:
			//开始时间
			DebugLog.e("umeng开始统计", "MobclickAgent.onResume(context)");
			MobclickAgent.onResume(context);
			break;
		case 2:
			//结束时间
			DebugLog.e("umeng结束统计", "MobclickAgent.onPause(context)");
			MobclickAgent.onPause(context);
			break;
		case 3:
			//页面开始
			MobclickAgent.onPageStart(context.getClass().getSimpleName()); 
			break;
		case 4:
			//页面结束 
			MobclickAgent.onPageEnd(context.getClass().getSimpleName()); 
			break;
		}
	}
	
	/**
	 *<p>方法名：UmengUpdate</p>
	 *<p>返回值：void</p>
	 *------------------------------------------------------------
	 *<p>功能：umeng版本更新</p>
	 **/
	public static void UmengUpdate(final Activity context, ImageView iv) {
		// 设置不自动弹出更新对话框
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Statuses other than 0 to 3 reach no case and show nothing.
				switch (updateStatus) {
				// 有更新
				case 0:
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				// 无更新
				case 1:
					Toast.makeText(context, "您的软件已是最新版本", Toast.LENGTH_SHORT).show();
					break;
				// 没有wifi
				case 2:
					Toast.makeText(context, "没有wifi连接， 请在有wifi时更新", Toast.LENGTH_SHORT).show();
					break;
				// 超时
				case 3:
					Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		UmengUpdateAgent.update(context);
		// The optional icon is cleared and hidden as soon as the check is requested, not when the
		// listener later gets a result.
		if (iv != null) {
			iv.clearAnimation();
			iv.setVisibility(View.GONE);
		}
	}

}
