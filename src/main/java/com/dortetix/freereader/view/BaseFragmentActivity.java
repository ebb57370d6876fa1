package com.dortetix.freereader.view;

import android.support.v4.app.FragmentActivity;

/**
 * 带 Fragment 页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
