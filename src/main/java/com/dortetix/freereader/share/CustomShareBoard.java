/*
 * Full-screen popup with a dimmed backdrop and a bottom panel holding one button per platform plus
 * cancel; each button's tag is its index into PLATFORMS, and the tag NAMES.length means cancel.
 * setShareContent must be called before a tap, because onClick builds the share from those fields.
 * On success the listener reports type, id, platform number and URL, then dismisses; an error
 * shows a toast and a cancel only logs, leaving the board open.
 */
package com.dortetix.freereader.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dortetix.freereader.R;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;

/**
 * 底部弹出的分享面板：选平台分享，分享成功后上报以领取阅币
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private static final String TAG = "CustomShareBoard";
	/**
	 * PLATFORMS and NAMES are parallel: button i shares to PLATFORMS[i] under the label NAMES[i],
	 * so both need the same length and order.
	 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
	private static final String[] NAMES = { "微信", "朋友圈", "QQ", "QQ空间", "微博" };
	private Activity mActivity;
	private Handler mHandler;
	private int shareType;
	private String shareUrl, shareIcon, shareContent, shareId, shareTitle;

	public CustomShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// A clickable panel consumes taps inside it, so they do not reach the backdrop's dismiss
		// listener.
		panel.setClickable(true);
		// The <= runs one extra time to add the cancel button, whose tag is NAMES.length, 5.
		for (int i = 0; i <= NAMES.length; i++) {
			Button button = new Button(activity);
			button.setText(i < NAMES.length ? NAMES[i] : "取消");
			button.setTag(i);
			button.setOnClickListener(this);
			panel.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		// 半透明的全屏底层，点在面板外面即关闭
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(0x80000000);
		root.addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// The backdrop has no tag, which onClick treats like cancel.
		root.setOnClickListener(this);
		panel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(root);
	}

	/**
	 * @param type 分享内容的类型，1为书籍
	 */
	public void setShareContent(int type, String url, String icon, String content, String id,
			String title) {
		shareType = type;
		shareUrl = url;
		shareIcon = icon;
		shareContent = content;
		shareId = id;
		shareTitle = title;
	}

	/** 分享结果交给这个 Handler 所在的线程处理 */
	public void sethandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// A null tag comes from the backdrop and NAMES.length from the cancel button; both only
		// dismiss.
		if (tag == null || (Integer) tag == NAMES.length) {
			dismiss();
			return;
		}
		// The tag picks the platform; the other fields come from the last setShareContent call.
		new ShareAction(mActivity).setPlatform(PLATFORMS[(Integer) tag]).withTitle(shareTitle)
				.withText(shareContent).withTargetUrl(shareUrl)
				.withMedia(new UMImage(mActivity, shareIcon)).setCallback(listener).share();
	}

	private UMShareListener listener = new UMShareListener() {
		@Override
		public void onResult(final SHARE_MEDIA platform) {
			Runnable done = new Runnable() {
				@Override
				public void run() {
					DebugLog.d(TAG, "分享成功 " + platform);
					// 平台编号：微信1，朋友圈2，QQ3，QQ空间4，微博5
					int origin = Arrays.asList(PLATFORMS).indexOf(platform) + 1;
					UpdataNetUtil.postShareInfo(shareType, shareId, origin, shareUrl);
					dismiss();
				}
			};
			// Without a handler, reporting and dismiss run on whatever thread delivered the
			// callback.
			if (mHandler != null) {
				mHandler.post(done);
			} else {
				done.run();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			DebugLog.e(TAG, "分享失败 " + platform + t);
			Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			DebugLog.d(TAG, "分享取消 " + platform);
		}
	};
}
