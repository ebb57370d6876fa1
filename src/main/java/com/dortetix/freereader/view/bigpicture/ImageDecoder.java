package com.dortetix.freereader.view.bigpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default decoder to be
 * replaced with one of your own. Use an {@link DecoderFactory} to create custom
 * {@link ImageDecoder} and {@link ImageRegionDecoder} instances with parameters.
 */
public interface ImageDecoder {

    /**
     * Decode an image URI and return a bitmap.
     * @param context Application context.
     * @param uri URI of the image.
     * @return Decoded bitmap.
     * @throws Exception if the image cannot be decoded.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
