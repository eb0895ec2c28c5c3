package com.zenlabex.jp.sbrowser4android.pub.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.sys.SdeSysResourceInfo;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * SdeSysResourceInfoPub
 *
 *   The paths of system.resource, called by name in SdeSysResourceInfo.callFunction.
 */
public class SdeSysResourceInfoPub extends SdeSysResourceInfo {

	private static final String TAG = "SdeSysResourceInfoPub";

	/**
	 * getinfo: answers the CPU usage (percent since boot, -1 when /proc/stat cannot be read), the
	 * physical memory and the data and external storage (bytes, total and available).
	 */
	public void getinfo() {
		SdeCmnLogTrace.d(TAG, "getinfo#IN");
		// Stays -1 if the file is missing, empty, too short or not numeric, or if the total is
		// zero.
		String cpuUsage = "-1";
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
			// First line: cpu user nice system idle iowait irq softirq ...
			String[] times = reader.readLine().trim().split("\\s+");
			long total = 0;
			// Index 0 is the "cpu" label, so summing starts at 1.
			for (int i = 1; i < times.length; i++) {
				total += Long.parseLong(times[i]);
			}
			// This is the share of non-idle time since boot. For example, fields 100 0 50 850 give
			// a total of 1000 and idle 850, so 100 * 150 / 1000 = 15.
			cpuUsage = String.valueOf(100 * (total - Long.parseLong(times[4])) / total);
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "getinfo# /proc/stat not readable", e);
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		// These are the total and available bytes of the data partition; the external pair comes
		// from shared external storage.
		StatFs data = new StatFs(Environment.getDataDirectory().getPath());
		StatFs external = new StatFs(Environment.getExternalStorageDirectory().getPath());
		setInfoToJavascript(SdeUiUtility.ChangeStringArrayToHash(
				new String[]{SdeUiVarSpec.KEY_CPU_USAGE, SdeUiVarSpec.KEY_PHYSICAL_MEM_TOTAL,
						SdeUiVarSpec.KEY_PHYSICAL_MEM_AVAILABLE, SdeUiVarSpec.KEY_STORAGE_TOTAL,
						SdeUiVarSpec.KEY_STORAGE_AVAILABLE, SdeUiVarSpec.KEY_EXTERNAL_STORAGE_TOTAL,
						SdeUiVarSpec.KEY_EXTERNAL_STORAGE_AVAILABLE},
				new String[]{cpuUsage, String.valueOf(memory.totalMem), String.valueOf(memory.availMem),
						String.valueOf(data.getTotalBytes()), String.valueOf(data.getAvailableBytes()),
						String.valueOf(external.getTotalBytes()), String.valueOf(external.getAvailableBytes())}));
		SdeCmnLogTrace.d(TAG, "getinfo#OUT");
	}
}
