package com.dortetix.freereader.view.bigpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for image decoding classes that allow images to be loaded by
 * region, so only the visible parts of a large image need to be held in
 * memory. Use an {@link DecoderFactory} to create custom {@link ImageDecoder}
 * and {@link ImageRegionDecoder} instances with parameters.
 * <p>
 * Methods in this interface are called in this order:
 * <ul>
 *     <li>Instantiate decoder</li>
 *     <li>{@link #init(Context, Uri)}</li>
 *     <li>{@link #isReady()}</li>
 *     <li>{@link #decodeRegion(Rect, int)}</li>
 *     <li>{@link #recycle()}</li>
 * </ul>
 */
public interface ImageRegionDecoder {

    /**
     * Initialise an image region decoder.
     * @param context Application context.
     * @param uri URI of the image.
     * @return Dimensions of the image.
     * @throws Exception if the decoder cannot be initialised.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     * @param sRect region to load.
     * @param sampleSize sample size (power of 2).
     * @return decoded bitmap region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder is ready to decode regions.
     */
    boolean isReady();

    /**
     * Clean up any resources used by the decoder.
     */
    void recycle();

}
