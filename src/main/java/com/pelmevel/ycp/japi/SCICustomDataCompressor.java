package com.pelmevel.ycp.japi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to be used for custom data compressor
 */
public interface SCICustomDataCompressor {

	/**
	 * @return true if the compressor uses the default binary coding when writing the
	 * data to the output stream.
	 */
	public boolean useDefaultBinaryCoding();

	/**
	 * API used to compress the data.
	 * 
	 *  @param blobKey
	 *          A unique identifier for this data.
	 *          
	 *  @param customSerialClass
	 *          The serializable class to be used.
	 *          
	 *  @param isParent
	 *         	Is this part of parent data
	 *          
	 *  @param out
	 *          The OutputStream to which the compressed data will be sent.
	 *   
	 *  @return The OutputStream providing the compressed data
	 *  
	 */
	public OutputStream compress(String blobKey, String customSerialClass, boolean isParent, OutputStream out) throws IOException;


	/**
	 * API used to decompress the data.
	 * 
	 *  @param blobKey
	 *          A unique identifier for this data.
	 *          
	 *  @param customSerialClass
	 *          The serializable class to be used.
	 *  
	 *  @param isParent
	 *         	Is this part of parent data
	 *          
	 *  @param in
	 *          The InputStream containing compressed data.
	 *   
	 *  @return The InputStream providing the decompressed data
	 *  
	 */
	public InputStream decompress(String blobKey, String customSerialClass, boolean isParent, InputStream in) throws IOException;

}
