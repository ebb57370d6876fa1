// Stand-in for the Umeng share SDK's UMImage: a share's picture, given by its url. Nothing is sent
// anywhere here, so the picture is not fetched.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}
}
