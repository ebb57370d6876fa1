/*
 * Background service that, when created, registers a message handler with the app client and
 * starts a refresh. Logged-in users get a shelf refresh, others a book-update request. The static
 * helpers start and stop it by its action name within this package, and onDestroy unregisters the
 * handler.
 */
package com.dortetix.freereader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dortetix.freereader.AppData;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.UpdataNetUtil;

public class BoyiService extends Service {
	private static final String TAG = "BoyiService";

	public static final String BOYISERVICE_NAME = "com.dortetix.freereader.service.BoyiService";

	public static final int MSG_PAYINFO = 0x2;
	public static final int MSG_RECOMMAND = 0x3;
	private RequestQueue mRequestQueue;
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the service. MSG_RECOMMAND is ignored, and any other code, MSG_PAYINFO included,
	 * is only logged in hex.
	 */
	private Handler mHanderProxy = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_RECOMMAND:
				break;
			default:
				DebugLog.d(TAG, "unknown msg:" + Integer.toHexString(msg.what));
				break;
			}
		}
	};

	/**
	 * The Volley queue is created on first use and reused after that.
	 */
	protected RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public BoyiService() {}

	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.d(TAG,"onBind");
		// Returning null means clients cannot bind; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.d(TAG,"onCreate");
		AppData.getClient().setProxyHandler(mHanderProxy);
		
		// Logged-in users get a callback message and a shelf update; otherwise update info is
		// requested for the locally stored online books.
		if(AppData.getCurrentUser().isLogin()){
			AppData.getClient().sendCallBackMsg(262147);
			UpdataNetUtil.updataShelf(
					AppData.getApplicationInstance(), true);
		}else{
			UpdataNetUtil.getRequestBookUpdate(
					AppData.getDataHelper().getonLineBookList());
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.d(TAG,"onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.d(TAG,"onDestory");
		AppData.getClient().setNullProxyHander(mHanderProxy);
	}
	
	public static void startBoyiService(Context context){
		Intent mIntent = new Intent();
		mIntent.setAction(BoyiService.BOYISERVICE_NAME);
		// setPackage limits the action to this app's own package, so the intent resolves to this
		// service and no other app's.
		mIntent.setPackage(context.getPackageName());
		context.startService(mIntent);
	}
	
	public static void stopBoyiService(Context context){
		Intent mIntent = new Intent();
		mIntent.setAction(BoyiService.BOYISERVICE_NAME);
		mIntent.setPackage(context.getPackageName());
		context.stopService(mIntent);
	}

}
