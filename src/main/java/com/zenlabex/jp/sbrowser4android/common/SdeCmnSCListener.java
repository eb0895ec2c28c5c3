package com.zenlabex.jp.sbrowser4android.common;

import java.io.File;
import java.util.EventListener;

/**
 * This class provides a listener  for screen capture.
 *
 */
public interface SdeCmnSCListener extends EventListener{
	
	/**
	 * Sets a listener for file update on the events.
	 *
	 * @param files(Array of file object) files which is changed
	 * 
	 */
	public void onChangeValue(File[] files);

}
