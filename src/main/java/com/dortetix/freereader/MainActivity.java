/*
 * Runs the reader's main screen: a ViewPager holding the bookshelf, bookstore and community
 * fragments, a top tab bar with a sliding indicator, a user avatar with an unread-message badge,
 * and a menu popup and an exit popup. onCreate loads resources, builds views and listeners, and
 * selects the first page, then runs a once-a-day update check and a first-launch guide overlay.
 * Most top-bar actions and page switches first ask the shelf fragment, and they do nothing while a
 * shelf folder is open or its icons are jiggling for editing. Client messages arrive through a
 * Handler registered in onStart; it forwards each one to every fragment and then handles some
 * itself. Back presses first close shelf state and popups, and only then start the
 * press-twice-to-exit logic.
 */
package com.dortetix.freereader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.bookshelf.BookShelfFragment;
import com.dortetix.freereader.bookshelf.FileBrowserActivity;
import com.dortetix.freereader.bookshelf.util.SpringBoardPage;
import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.dortetix.freereader.interfac.ShelfBlurInterface;
import com.dortetix.freereader.search.LocalSearchActivity;
import com.dortetix.freereader.service.BoyiService;
import com.dortetix.freereader.ui.bookstore.BookstoreMain;
import com.dortetix.freereader.ui.bookstore.WebPlateMain;
import com.dortetix.freereader.ui.usercenter.UserInfoActivity;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;
import com.dortetix.freereader.ui.usercenter.UserSettingActivity;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.DisplayUtil;
import com.dortetix.freereader.util.ScreenShotScreen;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.BadgeView;
import com.dortetix.freereader.view.BaseFragment;
import com.dortetix.freereader.view.BaseFragmentActivity;
import com.dortetix.freereader.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torberio.fontsdk.FontCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的主界面
 */
public class MainActivity extends BaseFragmentActivity {
    private static final String TAG = "MainActivity";
    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000. The product fits in an int before it is
     * widened to long.
     */
    private static final long UMENG_UPDATA_TIME = 1 * 24 * 60 * 60 * 1000;
    /**
     * Created lazily by showMenuPopupWindow and then reused. A null value or a hidden window
     * decides whether the gift button shows or hides the menu.
     */
    private PopupWindow popupWindow;
    public View menuPopup;
    private TextView mBookshelfTv;
    private TextView mBookstoreTv;
    private TextView mCircleTv;
    private TextView mFoundTv;
    private int mColorSelected;
    private int mColorDisable;
    private float mTextSizeSelected;
    private float mTextSizeDisable;
    private LinearLayout mTabLine;
    private LinearLayout mainTopMenu;
    /**
     * Cached blurred screenshot used as the title overlay background; goneImageBg only captures a
     * new one while this is null.
     */
    public Bitmap bitmap;
    private ImageView titleLayout, titleLayoutIv2;
    private CircleImageView userPic;

    private ImageView mSearchIb;

    private ImageView mGiftIb;

    private ViewPager mViewPager;
    private MainViewPageAdapter mAdapter;
    /**
     * Index of the page the pager last settled on, set in onPageSelected. onPageScrolled reads it
     * to choose the indicator formula.
     */
    private int mNowPage;
    /**
     * One third of the screen width in pixels, which is both the tab indicator width and the step
     * between tab positions.
     */
    private int mWidth1_3;
    /**
     * Fragments in pager order (shelf, bookstore, community). The adapter reads from this list and
     * the message handler broadcasts to it, so its order defines page indices.
     */
    private List<BaseFragment> mListFragment;
    /**
     * Logical current page, kept in step with the pager by initPage and onPageSelected. setPage
     * compares against it to skip redundant switches.
     */
    private Page mCurPage = Page.bookshelf;

    private ImageView guideView;
    private ViewStub stubGuideSlide;
    /**
     * Mirrors the "IsYindao" preference in the "config" store. It becomes true as soon as the
     * guide is first shown.
     */
    private boolean isYindao = false;

    // 回调
    private Handler mCallBack = new Handler() {
        // Every message is first passed to every fragment in mListFragment, in list order, and is
        // then checked for codes this activity handles itself. The list is filled in initView
        // during onCreate, before onStart registers this handler.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            for (int i = 0; i < mListFragment.size(); ++i) {
                mListFragment.get(i).handleMessage(msg);
            }
            switch (msg.what) {
                case 262152:

                    break;
                case 393219:
                    // 修改头像
                    String avatarfile = AppData.getConfig().getCameraPath() + "avatar_" + AppData.getCurrentUser().getID()
                            + ".jpg";
                    DebugLog.e(TAG, "修改头像,path= " + avatarfile);

                    // Builds the path from the camera directory's absolute path plus
                    // "/avatar_<user id>.jpg". decodeFile gives null when the file is missing or
                    // cannot be decoded, and that falls back to the default photo.
                    File f = new File(AppData.getConfig().getCameraPath());
                    String filename = f.getAbsolutePath() + "/avatar_" + AppData.getCurrentUser().getID() + ".jpg";
                    Bitmap bit = BitmapFactory.decodeFile(filename);
                    if (bit != null) {
                        userPic.setImageBitmap(bit);
                    } else {
                        userPic.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_default));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tab pages with their pager index. There are four values, but only three fragments are added
     * to the pager.
     */
    public enum Page {
        bookshelf(0),
        bookstore(1),
        bookcircle(2),
        bookfound(3),;

        public int index;

        Page(int i) {
            index = i;
        }

        /**
         * Maps a pager index back to a Page. Any index outside 0 to 3 returns null, for example
         * getPage(5). Case 3 has no break, but it only falls into the empty default.
         */
        public static Page getPage(int i) {
            Page cPage = null;
            switch (i) {
                case 0:
                    cPage = bookshelf;
                    break;
                case 1:
                    cPage = bookstore;
                    break;
                case 2:
                    cPage = bookcircle;
                    break;
                case 3:
                    cPage = bookfound;
                default:
                    break;

            }
            return cPage;
        }
    }

    ;

    /**
     * Order matters here. initView must create userPic, fragShelf and the pager before initOnClick
     * and initPage use them, and initData must load sizes and colours before anything draws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        DebugLog.d(TAG, "onCreate");
        initData();
        initView();
        initOnClick();
        initPage(mCurPage);
        // 初始化字体中心
        FontCenter.getInstance().init();

        // The update check runs at most once per UMENG_UPDATA_TIME. With a stored time of 0 (first
        // run) the difference is huge, so the check runs and the new timestamp is committed before
        // the update agent is called.
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long read_updata_time = sp.getLong("umeng_updata_notifytime", 0);
        if (System.currentTimeMillis() - read_updata_time > UMENG_UPDATA_TIME) {
            editor.putLong("umeng_updata_notifytime", System.currentTimeMillis());
            editor.commit();
            UmengUpdateAgent.setDefault();
            UmengUpdateAgent.setSlotId("YOUR_UMENG_SLOT_ID");
            UmengUpdateAgent.forceUpdate(this);
        }

        showGuideSlide();
    }

    /**
     * The guide image appears only while the "IsYindao" flag is false. The flag is written as true
     * right away, so the overlay shows on the first onCreate only, even if it is never tapped.
     */
    private void showGuideSlide() {
        guideView = (ImageView) findViewById(R.id.main_yindao_iv1);
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        isYindao = sp.getBoolean("IsYindao", false);
        if (isYindao) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the guide jumps to the community page and hides the guide, unless
                    // the shelf's first page is in folder or jiggle mode.
                    SpringBoardPage springboardPage = fragShelf.getPage(0, false);
                    if (springboardPage != null && (fragShelf.mFolderView != null || springboardPage.isJigging())) {
                        // 书架正在编辑或文件夹已打开时不切换
                    } else {
                        setPage(Page.bookcircle);
                        guideView.setVisibility(View.GONE);
                    }
                }
            });
            isYindao = true;
            sp.edit().putBoolean("IsYindao", isYindao).commit();
        }
    }

    /**
     * On every resume a logged-in user gets an avatar refresh, through the same message the client
     * handler uses, and a fresh unread count. A logged-out user gets the badge cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppData.getCurrentUser().isLogin()) {
            mCallBack.sendEmptyMessage(393219);
            UpdataNetUtil.getUserMessageCount(new RequestCallbackInterface() {

                // Only result code 393217 with non-null data updates the badge. The count is
                // clamped to 0..99, so 150 shows 99 and -3 shows 0; a missing or non-int "message"
                // field leaves the badge unchanged.
                @Override
                public void requestCode(int resultCode, JSONObject resultData) {
                    switch (resultCode) {
                        case 393217:
                            if (resultData != null) {
                                try {
                                    int message = resultData.getInt("message");
                                    DebugLog.e("===用户消息====", "----------message:" + message);
                                    if (message > 99) {
                                        backgroundDefaultBadge.setBadgeCount(99);
                                    } else {
                                        if (message < 0) {
                                            backgroundDefaultBadge.setBadgeCount(0);
                                        } else {
                                            backgroundDefaultBadge.setBadgeCount(message);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                    }
                }

            });

        } else {
            backgroundDefaultBadge.setBadgeCount(0);
        }

    }

    /**
     * Called after initView because userPic is only assigned there.
     */
    private void initOnClick() {
        userPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickUserInfo();
            }
        });
    }

    private void initData() {
        // The dimension resources are read in pixels and converted to sp, which is the unit
        // setTextSize takes by default.
        mTextSizeSelected = getResources().getDimension(R.dimen.textsize_main_selected);
        mTextSizeSelected = DisplayUtil.px2sp(this, mTextSizeSelected);
        mTextSizeDisable = getResources().getDimension(R.dimen.textsize_main_disable);
        mTextSizeDisable = DisplayUtil.px2sp(this, mTextSizeDisable);
        mColorSelected = getResources().getColor(R.color.white);
        mColorDisable = getResources().getColor(R.color.white_color_disable);
    }

    /**
     * Resets mNowPage to 0, sizes the tab indicator, wires the tabs and top buttons, and builds
     * the three pager fragments with their URLs. fragShelf is created here, and it must exist
     * before any of these listeners can fire.
     */
    private void initView() {

        mNowPage = 0;

        mTabLine = (LinearLayout) findViewById(R.id.iv_tapline);

        titleLayout = (ImageView) findViewById(R.id.title_layout);
        titleLayoutIv2 = (ImageView) findViewById(R.id.title_layout_image2);

        mainTopMenu = (LinearLayout) findViewById(R.id.main_top_menu);
        // Screen width comes from the default display metrics. A 1080 px wide screen gives an
        // indicator 360 px wide.
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        // 指示条宽度为屏幕宽度的三分之一
        mWidth1_3 = dm.widthPixels / 3;
        ViewGroup.LayoutParams lp1 = mTabLine.getLayoutParams();
        lp1.width = mWidth1_3;
        mTabLine.setLayoutParams(lp1);

        mBookshelfTv = (TextView) findViewById(R.id.main_top_bookshelf_tv);
        mBookshelfTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This same guard is used by all three tabs, search and gift. Page 0 of the shelf
                // must exist, and an open folder or jiggle mode blocks the action.
                SpringBoardPage springboardPage = fragShelf.getPage(0, false);
                if (springboardPage != null && (fragShelf.mFolderView != null || springboardPage.isJigging())) {
                    // 书架正在编辑或文件夹已打开时不切换
                } else {
                    setPage(Page.bookshelf);
                }
            }
        });
        mBookstoreTv = (TextView) findViewById(R.id.main_top_bookstore_tv);
        mBookstoreTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpringBoardPage springboardPage = fragShelf.getPage(0, false);
                if (springboardPage != null && (fragShelf.mFolderView != null || springboardPage.isJigging())) {
                    // 书架正在编辑或文件夹已打开时不切换
                } else {
                    setPage(Page.bookstore);
                }
            }
        });

        mCircleTv = (TextView) findViewById(R.id.main_top_Circle_tv);
        mCircleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpringBoardPage springboardPage = fragShelf.getPage(0, false);
                if (springboardPage != null && (fragShelf.mFolderView != null || springboardPage.isJigging())) {
                    // 书架正在编辑或文件夹已打开时不切换
                } else {
                    setPage(Page.bookcircle);
                    // Picking the community tab also dismisses the first-launch guide, the same as
                    // tapping the guide itself.
                    guideView.setVisibility(View.GONE);
                }

            }
        });

        mSearchIb = (ImageView) findViewById(R.id.main_top_search_tv);

        userPic = (CircleImageView) findViewById(R.id.user_photo_shelf);
        backgroundDefaultBadge = new BadgeView(this);
        // The badge is attached to the avatar; onResume sets its count.
        backgroundDefaultBadge.setTargetView(userPic);

        mGiftIb = (ImageView) findViewById(R.id.main_top_gift_tv);

        mSearchIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpringBoardPage springboardPage = fragShelf.getPage(0, false);
                if (springboardPage != null && (fragShelf.mFolderView != null || springboardPage.isJigging())) {
                    // 书架正在编辑或文件夹已打开时不响应
                } else {
                    Intent intent = new Intent(MainActivity.this, LocalSearchActivity.class);
                    startActivity(intent);
                }
            }
        });
        mGiftIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpringBoardPage springboardPage = fragShelf.getPage(0, false);
                if (springboardPage != null && (fragShelf.mFolderView != null || springboardPage.isJigging())) {
                    // 书架正在编辑或文件夹已打开时不响应
                } else {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        hidePopuWindow();
                    } else {
                        showMenuPopupWindow();
                    }
                }

            }
        });

        mViewPager = (ViewPager) findViewById(R.id.viewapger);
        // A limit of 4 is larger than the number of pages, so all the fragments stay alive while
        // the user swipes between them.
        mViewPager.setOffscreenPageLimit(4);

        mListFragment = new ArrayList<BaseFragment>();
        fragShelf = new BookShelfFragment();
        // The second title overlay image closes an open shelf folder, which also gives the blurred
        // backdrop a tap target.
        titleLayoutIv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fragShelf.mFolderView != null) {
                    fragShelf.closeFolder();
                }
            }
        });
        // The shelf fragment calls makeBitmap(show) to show or hide the blurred title overlay
        // through goneImageBg.
        ShelfBlurInterface blurShelf = new ShelfBlurInterface() {

            @Override
            public void makeBitmap(boolean show) {
                goneImageBg(show);
            }
        };
        fragShelf.setBlurInterface(blurShelf);
        BookstoreMain f1 = new BookstoreMain();
        // Each web page URL is built from a config key, a parameter map made by UpdataNetUtil, and
        // the shared "apiscindex" base URL. The key is given twice, once for the parameters and
        // once for the URL.
        String keyParams1 = AppData.getConfig().getUrl("bookstore");
        Map<String, String> params1 = UpdataNetUtil.getWebParamMap(keyParams1, "", false);
        String plateUrl1 = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"), keyParams1, params1);
        f1.loadUrl(plateUrl1);
        DebugLog.e(TAG, "书城=" + plateUrl1);

        WebPlateMain f2 = new WebPlateMain();
        String keyParams2 = AppData.getConfig().getUrl("apiscsheqvplate");
        Map<String, String> params2 = UpdataNetUtil.getWebParamMap(keyParams2, "", false);
        String indexurl2 = AppData.getConfig().getUrl("apiscindex");
        String plateUrl2 = UpdataNetUtil.getWebUrl(indexurl2, keyParams2, params2);
        DebugLog.e(TAG, "社区链接=" + plateUrl2);
        f2.loadUrl(plateUrl2);

        // Adding order sets the pager index: 0 shelf, 1 bookstore, 2 community. This matches the
        // Page enum indices.
        mListFragment.add(fragShelf);
        mListFragment.add(f1);
        mListFragment.add(f2);

        mAdapter = new MainViewPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // Moves the tab indicator's left margin as the pager scrolls and records the settled page,
        // which the scroll math depends on.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // state滑动中的状态 有三种状态（0，1，2）
            // 1正在滑动 2滑动完毕 0什么都没做。
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            // p0当前页面，及你点击滑动的页面
            // p1当前页面偏移的百分比
            // p2当前页面偏移的像素位置
            @Override
            public void onPageScrolled(int p0, float p1, int p2) {
                Log.d(TAG, p0 + "," + p1 + "," + p2);
                // A cast to RelativeLayout params assumes that the indicator's parent in the
                // layout is a RelativeLayout.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();
                // Each branch works out leftMargin from the settled page and the page being
                // scrolled (p0) with its offset fraction (p1). With width 1080 (step 360), page 0
                // at p1 = 0.5 gives 180. Going back from page 1 with p0 = 0 and p1 = 0.25 gives
                // 360*(0.25-1)+360 = 90. From page 2 with p0 = 1 and p1 = 0.5 gives 180+360 = 540.
                // Pairs not listed keep the previous margin.
                if (mNowPage == 0 && p0 == 0) {
                    p.leftMargin = (int) (mWidth1_3 * p1 + 0);
                } else if (mNowPage == 1 && p0 == 0) {
                    p.leftMargin = (int) (mWidth1_3 * (p1 - 1) + mWidth1_3);
                } else if (mNowPage == 1 && p0 == 1) {
                    p.leftMargin = (int) (mWidth1_3 * p1 + mWidth1_3);

                } else if (mNowPage == 2 && p0 == 0) {
                    p.leftMargin = (int) (mWidth1_3 * (p1 - 1) + mWidth1_3);
                } else if (mNowPage == 2 && p0 == 1) {
                    p.leftMargin = (int) (mWidth1_3 * p1 + mWidth1_3);
                } else if (mNowPage == 2 && p0 == 2) {
                    p.leftMargin = (int) (mWidth1_3 * 2 + mWidth1_3 * p1);

                } else if (mNowPage == 3 && p0 == 0) {
                    p.leftMargin = (int) (mWidth1_3 * (p1 - 1) + mWidth1_3 * 2);
                } else if (mNowPage == 3 && p0 == 2) {
                    p.leftMargin = (int) (mWidth1_3 * 2 + mWidth1_3 * p1);
                }
                mTabLine.setLayoutParams(p);
            }

            // page 为新选中页面的位置
            @Override
            public void onPageSelected(int page) {
                // Stores the settled index for onPageScrolled. Reaching page 2 by swipe hides the
                // guide, as tapping the community tab does.
                switch (page) {
                    case 0:

                        mNowPage = 0;

                        break;
                    case 1:
                        mNowPage = 1;
                        break;
                    case 2:
                        mNowPage = 2;
                        guideView.setVisibility(View.GONE);

                        break;
                    case 3:
                        mNowPage = 3;
                        break;
                }
                DebugLog.e("翻到--", mNowPage + "");
                // Keeps mCurPage in step with swipes so that setPage does not skip a real change.
                mCurPage = Page.getPage(page);
            }
        });

    }

    /**
     * A logged-out user goes to the login screen. A logged-in user gets a JSON body with their id
     * and user type 1, which becomes a signed parameter map (true flag) and then a URL for the
     * user center. If building the JSON throws, nothing is started.
     */
    private void onClickUserInfo() {
        if (!AppData.getCurrentUser().isLogin()) {
            Intent iLogin = new Intent(this, UserLoginActivity.class);
            iLogin.putExtra("title", "登录");
            startActivity(iLogin);
        } else {
            Intent iUser = new Intent(this, UserInfoActivity.class);
            String keyParamsURL = AppData.getConfig().getUrl("urlscuserindex");
            JSONObject obj = new JSONObject();
            try {
                obj.put("userGuid", AppData.getCurrentUser().getID());
                obj.put("userType", 1);
                // 获取参数
                Map<String, String> params = UpdataNetUtil.getWebParamMap(keyParamsURL, obj.toString(), true);
                // 生成URL
                String indexurl = AppData.getConfig().getUrl("apiscindex");
                String userURL = UpdataNetUtil.getWebUrl(indexurl, keyParamsURL, params);
                iUser.putExtra("url", userURL);
                iUser.putExtra("title", "个人中心");
                startActivity(iUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the height that ScreenShotScreen works out from the top menu view, which the shelf
     * code can use to place content below it.
     */
    public int getTopMenuHight() {

        return ScreenShotScreen.getMainBodyHight(this, mainTopMenu);

    }

    /**
     * A true argument shows both title overlay images with the blurred screenshot as background;
     * false hides both. The screenshot is taken and blurred only the first time, while bitmap is
     * null, and later calls reuse it. Blurring only happens on SDK levels above 11.
     */
    public void goneImageBg(boolean isVisblity) {
        if (isVisblity) {
            if (bitmap == null) {
                bitmap = ScreenShotScreen.takeScreenShot(this, titleLayout,
                        ScreenShotScreen.FROM_SHELF_ACTIVITY);
                if (Build.VERSION.SDK_INT > 11) {
                    bitmap = ScreenShotScreen.blurBitmap(bitmap, this);
                }
            }
            titleLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            titleLayout.setVisibility(View.VISIBLE);
            titleLayoutIv2.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            titleLayoutIv2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the ready-made fragment instances from mListFragment instead of creating new ones,
     * and takes its count from that list.
     */
    private class MainViewPageAdapter extends FragmentStatePagerAdapter {
        public MainViewPageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public BaseFragment getItem(int arg0) {
            return mListFragment.get(arg0);
        }

        @Override
        public int getCount() {
            return mListFragment.size();
        }

    }

    /**
     * Moves the pager, gives it focus, and records the page. mCurPage is set directly because
     * onPageSelected may not fire when the item is already current.
     */
    private void initPage(Page p) {
        mViewPager.setCurrentItem(p.index);
        mViewPager.requestFocus();
        mCurPage = p;
    }

    /**
     * Skips the pager call when the requested page is already current.
     */
    public void setPage(Page p) {
        if (mCurPage != p) {
            initPage(p);
        }
    }

    /**
     * 隐藏弹出菜单
     */
    private void hidePopuWindow() {
        // Safe to call before the menu has been created, because a null window is ignored.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The window is built once, full-screen and focusable, with a background drawable, and is
     * reused on later calls. It is anchored to the pager at the bottom centre.
     */
    protected void showMenuPopupWindow() {
        if (popupWindow == null) {
            View v = getMenuPopupView();
            popupWindow = new PopupWindow(v, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View getMenuPopupView() {
        // The layout is inflated once. The listeners are attached on each call, which only happens
        // when the window is first built.
        if (menuPopup == null) {
            menuPopup = LayoutInflater.from(this).inflate(R.layout.xwshelf_spinner_menu, null);
        }
        LinearLayout intoBookLayout = (LinearLayout) menuPopup.findViewById(R.id.enter_bookstore);
        intoBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FileBrowserActivity.class);
                // Opens the file browser with request code 258 (0x102 in the onActivityResult log)
                // and closes the menu.
                startActivityForResult(intent, 258);
                hidePopuWindow();
            }
        });
        LinearLayout mannagerBook = (LinearLayout) menuPopup.findViewById(R.id.manager_book);
        mannagerBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.e(TAG, "同步书架");

                // The toast shows whether or not the user is logged in, but the shelf sync only
                // runs for logged-in users.
                Toast.makeText(MainActivity.this, "开始后台同步，无需理会", Toast.LENGTH_SHORT).show();
                if (AppData.getCurrentUser().isLogin()) {
                    UpdataNetUtil.updataShelf(MainActivity.this, false);
                }
                hidePopuWindow();
            }
        });

        LinearLayout setting_app = (LinearLayout) menuPopup.findViewById(R.id.setting_app);
        setting_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserSettingActivity.class);
                startActivity(intent);
                hidePopuWindow();
            }
        });

        // The popup fills the screen, so a tap anywhere outside the menu items reaches this root
        // view and closes the menu.
        menuPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopuWindow();
            }
        });
        return menuPopup;
    }

    /**
     * Exit confirmation popup and its content view, both created lazily on first use and then
     * reused.
     */
    private PopupWindow popupWindowExit = null;
    private View exitView = null;

    /**
     * The window is built once: full width, content height, with a slide animation style and a
     * semi-transparent black ARGB background. It is shown at the bottom of the pager.
     */
    private void showPopupWindowExit() {
        if (popupWindowExit == null) {
            popupWindowExit = new PopupWindow(getExitView(),
                    ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
            popupWindowExit.setFocusable(true);
            popupWindowExit.setTouchable(true);
            popupWindowExit.setAnimationStyle(R.style.exit_pop_anim);
            popupWindowExit.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        }
        popupWindowExit.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void hidePopupWindowExit() {
        if (popupWindowExit != null) {
            popupWindowExit.dismiss();
        }
    }

    /**
     * Inflates the view and attaches the OK and cancel listeners only once, on the first call.
     */
    private View getExitView() {
        if (exitView == null) {
            exitView = LayoutInflater.from(this).inflate(R.layout.pop_main_exit, null);
            TextView tvOK = (TextView) exitView.findViewById(R.id.pop_exit_ok_tv);
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupWindowExit();
                    // The activity is finished, the analytics agent is told the process is ending,
                    // and then the JVM exits. This order lets the analytics call run before the
                    // process stops.
                    MainActivity.this.finish();
                    MobclickAgent.onKillProcess(AppData.getApplicationInstance());
                    System.exit(0);
                }
            });
            TextView tvCancel = (TextView) exitView.findViewById(R.id.pop_exit_cancel_tv);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupWindowExit();
                }
            });
        }
        return exitView;
    }

    /**
     * The client's callback handler is pointed at mCallBack on every start, so server messages are
     * routed to this activity and its fragments.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppData.getClient().setCallBackHander(mCallBack);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handled in priority order: close an open folder; otherwise stop jiggle mode, redraw the
     * page, clear the selection and hide the bottom selection bar; otherwise close the menu;
     * otherwise treat the press as an exit attempt.
     */
    @Override
    public void onBackPressed() {
        SpringBoardPage springboardPage = fragShelf.getPage(0, false);
        if (fragShelf.getFolderView() != null) {
            DebugLog.e("onBackPressed", "1");
            fragShelf.closeFolder();
        } else if (springboardPage != null && springboardPage.isJigging()) {
            DebugLog.e("onBackPressed", "2");
            fragShelf.jma.unjiggle();
            springboardPage.drawStart(true);
            fragShelf.setAllinfoSeceleNo();
            fragShelf.shelf_bottom_selcele.setVisibility(View.GONE);
        }
        // 隐藏菜单弹窗
        else if (popupWindow != null && popupWindow.isShowing()) {
            DebugLog.e("onBackPressed", "3");
            hidePopuWindow();
        } else {
            DebugLog.e("onBackPressed", "4");
            exitBy2Click();
        }
    }

    /**
     * Static, so the press-twice state belongs to the class rather than to one activity instance.
     */
    private static Boolean isExit = false;

    /**
     * The first press sets isExit and starts a Timer that clears it after 2000 ms. A second press
     * within that time finishes the activity, notifies analytics and exits the process. A press
     * after the reset starts the cycle again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后重置退出标记
        } else {
            finish();
            MobclickAgent.onKillProcess(AppData.getApplicationInstance());
            System.exit(0);
        }
    }

    /**
     * Stops the background service when the main screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BoyiService.stopBoyiService(this);
    }

    /**
     * Shelf fragment created in initView. The click guards, the back handler and the blur callback
     * all read its folder and jiggle state.
     */
    private BookShelfFragment fragShelf;
    private BadgeView backgroundDefaultBadge;

    /**
     * Only logs the request and result codes in hex. The intent data is not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d(TAG, "onActivityResult, requestCode:" + Integer.toHexString(requestCode) + ", resultCode:"
                + Integer.toHexString(resultCode));
    }
}
