package com.dortetix.freereader.view;

import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * 主界面各页的基类
 */
public class BaseFragment extends Fragment {

	/** MainActivity 把客户端消息转给每一页，默认不处理 */
	public void handleMessage(Message msg) {
	}
}
