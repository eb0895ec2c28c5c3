package com.zenlabex.jp.sbrowser4android.extend;

/**
 * Result of a send/receive communication.
 * 
 */
public class SdeCommReceiveObjectBase {

	/**
	 * Send/Receive completion callback (Convert success).
	 */
	public static final int RESULT_CODE_NORMAL = 0;

	/**
	 * Send/Receive completion callback (Convert failure).
	 */
	public static final int RESULT_CODE_ERROR = 1;

	/**
	 * Send/Receive completion callback (sendParam is null).
	 */
	public static final int RESULT_CODE_SEND_PARAM_ERROR = 2;

	/** Send/Receive results */
	private int mResultCode;

	/** Content */
	private byte[] mContent;

	/** Content Type */
	private int mContentType;

	/**
	 * gets the result code of communication methods.
	 * 
	 * @return int
	 */
	public int getResultCode() {
		// Compare with the RESULT_CODE_ constants. A new object holds 0, which equals
		// RESULT_CODE_NORMAL until it is set.
		return mResultCode;
	}

	/**
	 * sets the result code of communication methods.
	 * 
	 * @param obj
	 *            int
	 */

	public void setResultCode(int obj) {
		mResultCode = obj;
	}

	/**
	 * gets the content of communication methods.
	 * 
	 * @return byte[]
	 */

	public byte[] getContent() {
		// Returns the stored array itself, not a copy, and null until setContent is called.
		return mContent;
	}

	/**
	 * sets the content of communication methods.
	 * 
	 * @param obj
	 *            byte[]
	 */

	public void setContent(byte[] obj) {
		mContent = obj;
	}

	/**
	 * gets the content type of communication methods.
	 * 
	 * @return int
	 */

	public int getContentType() {
		return mContentType;
	}

	/**
	 * sets the content type of communication methods.
	 * 
	 * @param obj
	 *            int
	 */

	public void setContentType(int obj) {
		mContentType = obj;
	}

}
