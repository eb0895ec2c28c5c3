package com.zenlabex.jp.sbrowser4android.common;

import java.io.File;

/**
 * This class provides a screen capture listener for Android versions newer than 5.0.
 *
 */
class SdeCmnSCListenerMain implements Runnable{

	/** LOG TAG*/
	private static final String TAG = "SCListenerCmdThread" ;
	/** key to manage screen capture thread*/
	private boolean repeat = true;
	/** フラグ*/
	private boolean pause = false;
	/** screen capture listener */
	private SdeCmnSCListener listener = null;
	/** screenshot folder path */
	private String path;
	
	/**
	 * The method to set the listener.
	 *
	 * @param listener the listener
	 */
	public void setListener(SdeCmnSCListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The method to remove the listener.
	 */
	public void removeListener(){
		this.listener = null;
	}

	/**
	 * The method to set the path.
	 *
	 * @param path the path
	 */
	public void setPath(String path){
		this.path = path;
	}
	
	/**
	 * Monitoring to execute processing in a screen shot folder.
	 */
	@Override
	public void run() {
		SdeCmnLogTrace.d(TAG, "start");
		try{	
			File file = new File(path);
			// getParent() is null for a path with no parent, which makes this constructor throw
			// and ends the thread before the loop starts.
			File parent = new File(file.getParent());
			
			// Poll the folder every 5 seconds and pass its files on when it holds a file
			while(repeat){
			    // Both folders are created on each pass if they are missing, so deleting the
			    // folder does not stop the polling.
			    if((parent.mkdir() || parent.isDirectory())
						&& (file.mkdir() || file.isDirectory())){
			    	File[] fileList = new File(path).listFiles();

					// listFiles() returns null if the folder cannot be read, and that throw also
					// ends the loop.
					if(fileList.length != 0){
						for(File input : fileList){
							if (!input.isDirectory()) {
								// The whole listing is passed on, directories included, once any
								// entry is a regular file, so the listener must skip directories
								// itself.
								listener.onChangeValue(fileList);
								break;
							}
						}
					}
			    }
			    // This sets the 5000 ms polling interval, so a stop request takes effect only
			    // after the current sleep ends.
			    Thread.sleep(5000);
			}
		}catch(InterruptedException e){
			//If the interruption occurs while sleeping, the tread is interrupted.
			Thread.currentThread().interrupt();
			SdeCmnLogTrace.e(TAG, "run# InterruptedException",e);
		} catch (Exception e) {
			SdeCmnLogTrace.e(TAG, "run# Exception",e);
		}
		SdeCmnLogTrace.d(TAG, "end");
	}

	/**
	 * The method to run the thread.
	 */
	public void start(){
		Thread th = new Thread(this);
		th.start();
	}
	
	/**
	 * The method to stop the thread.
	 */
	public void stopRunning(){
		// The flag is not volatile and the thread is not interrupted, so the worker may finish one
		// more pass after this call.
		repeat=false;
	}

}
