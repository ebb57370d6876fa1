/*
 * Shows the settings screen: a logout button that appears only for a logged-in user, the combined
 * size of the app's cache folders, entries that open other screens, and a switch for reopening the
 * last book. Clearing the cache starts in the confirm dialog, which queues ClearCacheTask on the
 * app task manager. The task deletes the folders and Glide's disk cache, then posts a message to
 * mCallBack. mCallBack clears Glide's memory cache, measures the folders again and updates the
 * label. The path fields are set in initView and shared by the task and the handler, so initView
 * must run before either of them.
 */
package com.dortetix.freereader.ui.usercenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.task.CallBackTask;
import com.dortetix.freereader.util.DataCleanManager;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.BaseActivity;
import com.dortetix.freereader.view.SwitchButton;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 设置中心
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the formatted cache total. onClick reads this text to decide whether anything needs
	 * clearing, and mCallBack rewrites it after a clear.
	 */
	private TextView catch_text;
	/**
	 * These paths are set once in initView and then reused by ClearCacheTask and mCallBack.
	 */
	private String cachePath;
	private String pathFileCache;
	private String pathWebCache;
	private Button gobackBt;
	private SwitchButton switchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_activity);
		initView();
	}

	private void initView() {
		// 设置返回按钮功能
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.top_title_tv)).setText("设置");

		gobackBt = (Button) findViewById(R.id.gobackBt);
		gobackBt.setOnClickListener(this);

		// The logout button is visible only while the current user is logged in; the logout branch
		// of onClick hides it again.
		if (AppData.getCurrentUser().isLogin()) {
			gobackBt.setVisibility(View.VISIBLE);
		} else {
			gobackBt.setVisibility(View.GONE);
		}

		// 清理缓存
		RelativeLayout user_clear_cache = (RelativeLayout) findViewById(R.id.user_clear_cache);
		catch_text = (TextView) findViewById(R.id.catch_text);
		user_clear_cache.setOnClickListener(this);
		cachePath = getApplicationContext().getCacheDir().getPath();
		pathWebCache = "data/data/" + getPackageName() + "/app_webview";
		pathFileCache = "data/data/" + getPackageName() + "/files";
		File file = new File(cachePath);

		// Adds the app cache folder, the web view folder, the files folder and the Glide photo
		// cache into one byte total and formats it once. For example, 2048 + 1024 + 0 + 512 gives
		// 3584 bytes passed to getFormatSize. If any measurement throws, the label keeps its
		// layout text.
		try {
			long sizeFile = DataCleanManager.getFolderSize(file);
			long sizeWeb = DataCleanManager.getFolderSize(new File(pathWebCache));
			long sizeFileCache = DataCleanManager.getFolderSize(new File(pathFileCache));
			Glide.get(this);
			String size = DataCleanManager.getFormatSize(sizeFile + sizeWeb
					+ sizeFileCache
					+ DataCleanManager.getFolderSize(Glide.getPhotoCacheDir(this)));
			catch_text.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 关于我们
		RelativeLayout about_our_rl = (RelativeLayout) findViewById(R.id.about_our_rl);
		about_our_rl.setOnClickListener(this);
		// 用户须知
		RelativeLayout shelf_user_needknown = (RelativeLayout) findViewById(R.id.shelf_user_needknown);
		shelf_user_needknown.setOnClickListener(this);
		// 用户反馈
		RelativeLayout feedback = (RelativeLayout) findViewById(R.id.shelf_feedback);
		feedback.setOnClickListener(this);
		// 开机自动打开上次阅读的书
		switchButton = (SwitchButton) findViewById(R.id.shelf_account_switch);
		switchButton.setChecked(AppData.getConfig().isIsOpenLast());
		switchButton.setOnClickListener(this);
		// The listener ignores checkState and flips the stored flag instead, then sets the switch
		// to the new flag value, so the switch always follows the config.
		switchButton.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
				DebugLog.e("-----isIsOnperLast", "--" + AppData.getConfig().isIsOpenLast());
				if (AppData.getConfig().isIsOpenLast()) {
					switchButton.setChecked(false);
					AppData.getConfig().setIsOpenLast(false);
				} else {
					switchButton.setChecked(true);
					AppData.getConfig().setIsOpenLast(true);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_clear_cache:
			try {
				// The check compares the label text, not a fresh measurement, so it only
				// short-circuits when the label shows exactly this string.
				if ("0.0Byte".equals(catch_text.getText())) {
					showToast("你的手机缓存已为空，无须再清理！", Toast.LENGTH_LONG);
					return;
				} else {
					showDeleteDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.about_our_rl:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.shelf_user_needknown:
			rlInfo();
			break;
		case R.id.shelf_feedback:
			Intent intentfeedback = new Intent();
			intentfeedback.setClass(this, FeedbackActivity.class);
			startActivity(intentfeedback);
			break;
		case R.id.gobackBt:
			// Clears the stored user info before marking the user logged out, then hides the
			// button so it can't be pressed again on this screen.
			AppData.getCurrentUser().clearUserInfo();
			AppData.getCurrentUser().setLogin(false);
			showToast("帐号已退出", Toast.LENGTH_LONG);
			gobackBt.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 打开服务条款页面
	private void rlInfo() {
		// Opens the service terms with no title extra, so WebActivity hands its title view to
		// MyWebView instead.
		Intent intent = new Intent(this, WebActivity.class);
		String path = AppData.getConfig().getUrl("url_service_provision");
		intent.putExtra("url", path);
		startActivity(intent);
		overridePendingTransition(R.anim.move_right_startactivity, R.anim.move_left_stopactivity);
	}

	/**
	 * The handler is created on the main thread as a field initializer, so its messages run on the
	 * main looper and it may update catch_text.
	 */
	private Handler mCallBack = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After a clear, this empties Glide's memory cache and measures the same four folders
			// as initView, so the label shows what remains rather than assuming zero.
			case 458753:
				Glide.get(UserSettingActivity.this).clearMemory();
				try {
					long sizeFile = DataCleanManager.getFolderSize(new File(cachePath));
					long sizeWeb = DataCleanManager.getFolderSize(new File(pathWebCache));
					long sizeFileCache = DataCleanManager.getFolderSize(new File(pathFileCache));
					Glide.get(UserSettingActivity.this);
					String size = DataCleanManager.getFormatSize(sizeFile + sizeWeb
							+ sizeFileCache
							+ DataCleanManager.getFolderSize(Glide.getPhotoCacheDir(UserSettingActivity.this)));
					catch_text.setText(size);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showToast("清理完毕", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Does only file work and never touches views; it hands the label refresh to mCallBack through
	 * a message.
	 */
	private class ClearCacheTask extends CallBackTask {

		public ClearCacheTask(String strTaskName) {
			super(strTaskName);
		}

		@Override
		protected void doTask() {
			DataCleanManager.deleteFolderFile(cachePath, true);
			DataCleanManager.deleteFolderFile(pathWebCache, true);
			DataCleanManager.deleteFolderFile(pathFileCache, true);
			// Only the disk cache is cleared here. The memory cache is cleared in mCallBack,
			// because Glide's clearMemory must run on the main thread.
			Glide.get(UserSettingActivity.this).clearDiskCache();
			Message message = new Message();
			message.what = 458753;
			mCallBack.sendMessage(message);
		}
	}

	/**
	 * Reuses a shared dialog layout, hides its reject button and extra text, and keeps only close,
	 * confirm and cancel.
	 */
	protected void showDeleteDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout layout = (RelativeLayout) inflater
				.inflate(R.layout.boy_add_to_bookshelf_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog builds
		// its own content when it is first shown and would overwrite a layout set earlier.
		alertDialog.show();
		alertDialog.getWindow().setContentView(layout);
		Button btnpositive = (Button) layout.findViewById(R.id.positive);
		Button btnNegative = (Button) layout.findViewById(R.id.negative);
		Button btnReject = (Button) layout.findViewById(R.id.reject);
		ImageView btnClose = (ImageView) layout.findViewById(R.id.guanbi);
		TextView textMsg = (TextView) layout.findViewById(R.id.text_msg);
		TextView textAsk = (TextView) layout.findViewById(R.id.ask_leave);
		btnReject.setVisibility(View.GONE);
		textAsk.setVisibility(View.GONE);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		textMsg.setText(getResources().getString(R.string.boyi_delete_cache));

		btnpositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is queued on each confirm. The dialog closes at once, and the label
				// changes only when the task posts its message.
				ClearCacheTask clearTask = new ClearCacheTask("clearcachetask");
				AppData.getClient().getTaskManager().addTask(clearTask);
				alertDialog.dismiss();
			}
		});

		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
}
