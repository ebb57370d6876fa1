/*
 * Pager page that shows one Bitmap in a zoomable SubsamplingScaleImageView. The bitmap may arrive
 * before or after the view exists: setAsset stores it and shows it at once only if the view is
 * built, and onCreateView shows any stored bitmap after inflating. Either order ends with the
 * image displayed.
 */
package com.dortetix.freereader.community;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortetix.freereader.R;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.bigpicture.SubsamplingScaleImageView;

//此类构造函数不需要有参数！
public class ViewPagerFragment extends Fragment {
    // Key for the image asset.
    private static final String BUNDLE_ASSET = "asset";
    /**
     * Null until onCreateView runs, which is why setAsset checks it.
     */
    private SubsamplingScaleImageView imageView;
    // The asset holding this Fragment's image.
    private Bitmap bitmap;
    //加载默认的背景色
    private Drawable background;
    /**
     * A null bitmap is stored but not shown.
     */
    public void setAsset(Bitmap bMap) {
        bitmap = bMap;
        if (bitmap != null && imageView != null) {
            DebugLog.e("SubsamplingScaleImageView", "设置图片：="+bitmap.toString());
            imageView.setImage(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_pager_page, container, false);
        imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.imageView);

        // Applies a bitmap that setAsset stored before the view was created.
        if (bitmap != null) {
            DebugLog.e("SubsamplingScaleImageView", "设置图片：="+bitmap.toString());
            imageView.setImage(bitmap);
        }
        return rootView;
    }
}
