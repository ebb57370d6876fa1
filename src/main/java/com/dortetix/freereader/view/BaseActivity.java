/*
 * Gives activities toast helpers, a single tracked progress dialog and title bar setup. Each show
 * call hides any earlier dialog first, so mProgress holds at most one dialog, and hideProgress can
 * be called any number of times.
 */
package com.dortetix.freereader.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.R;

/**
 * 普通页面的基类：提示与进度框
 */
public class BaseActivity extends Activity {
	private ProgressDialog mProgress;

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	/** 不可取消的进度框 */
	public void showProgress(String title, String msg) {
		hideProgress();
		mProgress = ProgressDialog.show(this, title, msg);
	}

	/** 可按返回键取消的进度框；取消时提示 cancelMsg（为空则不提示） */
	public void showProgressCancel(final String cancelMsg, String title, String msg) {
		hideProgress();
		// The dialog is cancelable, so the back key dismisses it and runs the listener.
		mProgress = ProgressDialog.show(this, title, msg, false, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!TextUtils.isEmpty(cancelMsg)) {
					showToast(cancelMsg, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	public void hideProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mProgress = null;
	}

	/** 标题栏：标题文字，返回键关闭本页 */
	protected void initTitle(String title) {
		// Call this after setContentView, because the layout must already contain the back button
		// and the title view.
		findViewById(R.id.boe_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.top_title_tv)).setText(title);
	}
}
