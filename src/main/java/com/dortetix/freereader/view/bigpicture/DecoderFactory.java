package com.dortetix.freereader.view.bigpicture;

/**
 * Provides an instance of a class that extends {@link ImageDecoder} or
 * {@link ImageRegionDecoder} to perform decoding of images. This interface
 * should be implemented if you want to instantiate image decoders yourself,
 * perhaps to pass some state to them.
 * <p>
 * The type parameter is the common superclass of the classes created by this
 * factory and should be {@link ImageDecoder} or {@link ImageRegionDecoder}.
 * 
 * @param <T>
 *            The type of decoder this factory will produce.
 */
public interface DecoderFactory<T> {

	/**
	 * Produce a new instance of a decoder.
	 * 
	 * @return a new instance of your decoder of the specified type.
	 * @throws IllegalAccessException
	 *             if your code throws this exception.
	 * @throws InstantiationException
	 *             if your code throws this exception.
	 */
	T make() throws IllegalAccessException, InstantiationException;

}
