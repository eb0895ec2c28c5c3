package com.zenlabex.jp.sbrowser4android.extend;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries one error: a category ID, a message ID and string details under the KEY_ constants. The
 * ID sets overlap (category 999 and message 999999 both mean "other"), so each ID must be read
 * from its own getter.
 */
public class SdeCmnErrorInfo {

	/** Error ID:System */
	public static final int ERROR_ID_SYSTEM = 0;
	/** Error ID:UI */
	public static final int ERROR_ID_UI = 11;
	/** Error ID:Widget */
	public static final int ERROR_ID_WIDGET = 10;
	/** Error ID:SysCall */
	public static final int ERROR_ID_SYSCALL = 12;
	/** Error ID:Screen */
	public static final int ERROR_ID_SCREEN = 13;
	/** Error ID:Server Cooperation */
	public static final int ERROR_ID_COOPERATION = 14;
	/** Error ID:DataManager */
	public static final int ERROR_ID_DATA_MANAGER = 15;
	/** Error ID:Device */
	public static final int ERROR_ID_DEVICE = 16;
	/** Error ID:Post Login */
	public static final int ERROR_ID_POSTLOGIN = 17;
	/** Error ID:WebView */
	public static final int ERROR_ID_WEBVIEW = 18;
	/** Error ID:OffLine */
	public static final int ERROR_ID_OFFLINE = 19;
	/** Error ID:Communication */
	public static final int ERROR_ID_COMMUNICATION = 20;
	/** Error ID:SysApi */
	public static final int ERROR_ID_SYSAPI = 21;
	/** Error ID:MultiLanguage */
	public static final int ERROR_ID_MULTILLANGUAGE = 22;
	/** Error ID:MDM */
	public static final int ERROR_ID_MDM = 23;
	/** Error ID:AppCooperation */
	public static final int ERROR_ID_APPCOOPPERATION = 24;
	/** Error ID:IF */
	public static final int ERROR_ID_IF = 25;
	/** Error ID:Machine Connect */
	public static final int ERROR_ID_MACHINE_CONNECT = 26;	
	/** Error ID:Extend Point */
	public static final int ERROR_ID_EXTEND_POINT = 27;
	/** Error ID:Timeout */
	public static final int ERROR_ID_TIMEOUT = 28;
	/** Error ID:Event */
	public static final int ERROR_ID_EVENT = 29;
	/** Error ID:Barcode */
	public static final int ERROR_ID_BARCODE = 30;
	/** Error ID:Layout */
	public static final int ERROR_ID_LAYOUT = 31;
	/** Error ID:LogOutput */
	public static final int ERROR_ID_LOG_OUTPUT = 99;
	/** Error ID:Other */
	public static final int ERROR_ID_OTHER = 999;

	/** MsgID:getFileFailed */
	public static final int MSG_ID_GET_FILE_FAILED = 1;
	/** MsgID:saveFileFailed */
	public static final int MSG_ID_SAVE_FILE_FAILED = 2;
	/** MsgID:deleteFileFailed */
	public static final int MSG_ID_DEL_FILE_FAILED = 3;
	/** MsgID:checkUploadFileFailed */
	public static final int MSG_ID_INVALID_FILE = 4;
	/** MsgID:noData */
	public static final int MSG_ID_NO_DATA = 5;
	/** MsgID:noResponseFromServer */
	public static final int MSG_ID_NO_RESPONSE = 6;
	/** MsgID:sessionTimeout */
	public static final int MSG_ID_SESSION_TIMEOUT = 7;
	/** MsgID:serverError */
	public static final int MSG_ID_SERVER_ERROR = 8;
	/** MsgID:closeFileFailed */
	public static final int MSG_ID_CLOSEFILE_FAIL = 16;
	/** MsgID:parseFileFailed */
	public static final int MSG_ID_FILE_PARSER_FAIL = 15;
	/** MsgID:encodeURLError */
	public static final int MSG_ID_ENCODE_URL_ERROR = 18;
	/** MsgID:parmNoData */
	public static final int MSG_ID_PARM_PARSER_FAIL = 17;
	/** MsgID:doFunctionFailed */
	public static final int MSG_ID_DO_FUNCTION_FAIL = 19;
	/** MsgID:lifeCycleFailed */
	public static final int MSG_ID_LIFECYCLE_FAIL = 20;
	/** MsgID:sleepFailed */
	public static final int MSG_ID_SLEEP_FAIL = 21;
	/** MsgID:acoRunFailed */
	public static final int MSG_ID_ACORUN_FAIL = 22;
	/** MsgID:acoStartFailed */
	public static final int MSG_ID_ACOSTART_FAIL = 23;
	/** MsgID:widgetFailed */
	public static final int MSG_ID_WIDGET_FAIL = 24;
	/** MsgID:getUpdateFailed */
	public static final int MSG_ID_GET_UPDATE_FAILED = 25;
	/** MsgID:getAuthFailed */
	public static final int MSG_ID_GET_AUTH_FAILED = 26;
	/** MsgID:timeOutFailed */
	public static final int MSG_ID_TIMEOUT = 27;
	/** MsgID:getResourceFailed */
	public static final int MSG_ID_GET_RESOURCE_FAILED = 28;
	/** MsgID:getNotifyDeviceFailed */
	public static final int MSG_ID_GET_NOTIFYDEVICE_FAILED = 29;
	/** MsgID:getOsVersionFailed */
	public static final int MSG_ID_GET_OS_VERSION_FAILED = 30;
	/** MsgID:getBuildVersionFailed */
	public static final int MSG_ID_GET_BUILD_VERSION_FAILED = 31;
	/** MsgID:getDeviceInfoFailed */
	public static final int MSG_ID_GET_DEVICE_FAILED = 32;
	/** MsgID:changeColorFailed */
	public static final int MSG_ID_COLOR_CHANGE_FAILED = 33;
	/** MsgID:invalidParam */
	public static final int MSG_ID_INVALID_PARAM = 34;
	/** MsgID:configFileFailed */
	public static final int MSG_ID_CONFIGFILE_ACCESS_FAIL = 35;
	/** MsgID:startFileFailed */
	public static final int MSG_ID_STARTFILE_ACCESS_FAIL = 36;
	/** MsgID:eventRstartFailed */
	public static final int MSG_ID_EVENT_RSTART_FAIL = 37;
	/** MsgID:eventStopFailed */
	public static final int MSG_ID_EVENT_STOP_FAIL = 38;
	/** MsgID:eventLoginFailed */
	public static final int MSG_ID_EVENT_LOGIN_FAIL = 39;
	/** MsgID:eventLoginOutFailed */
	public static final int MSG_ID_EVENT_LOGINOUT_FAIL = 40;
	/** MsgID:eventIconFailed */
	public static final int MSG_ID_EVENT_ICON_FAIL = 41;
	/** MsgID:eventScreenOffFailed */
	public static final int MSG_ID_EVENT_SCREEN_OFF_FAIL = 43;
	/** MsgID:eventScreenOnFailed */
	public static final int MSG_ID_EVENT_SCREEN_ON_FAIL = 44;

	/** Key:ExceptionMessage */
	public static final String KEY_EXCEPTION = "exceptionMsg";
	/** Key:FileName */
	public static final String KEY_FILE_NAME = "fileName";
	/** Key:Url */
	public static final String KEY_URL = "url";
	/** Key:MDM */
	public static final String KEY_AUTH = "MDMauth";
	/** Key:MDM */
	public static final String KEY_MDMMSG = "MDMmsg";
	/** Key:MDM */
	public static final String KEY_UPDATE = "MDMupdate";
	/** Key:MDM */
	public static final String KEY_UPDATECHECK = "MDMupdatecheck";
	/** Key:ResourceType */
	public static final String KEY_RESOURCE_INFO = "resourceinfo";
	/** Key:NotifyDeviceInfo */
	public static final String KEY_NOTIFYDEVICE_INFO = "notifydevice";
	/** Key:DeviceInfo */
	public static final String KEY_DEVICE_INFO = "deviceinfo";
	/** Key:OSVersionInfo */
	public static final String KEY_OS_VERSION = "osversion";
	/** Key:BuildVersionInfo */
	public static final String KEY_BUILD_VERSION = "buildversion";
	/** Key:Timeout */
	public static final String KEY_TIMEOUT = "timout";
	/** Key:ParmData */
	public static final String KEY_PARM_DATA = "parmData";
	/** Key:responseCode */
	public static final String KEY_RESPONSE_CODE = "responseCode";
	/** Key:LayoutFile */
	public static final String KEY_LAYOUTFILE = "layoutfile";
	/** Key:UiName */
	public static final String KEY_UI_NAME = "uiName";
	/** Key:VersionInfo */
	public static final String KEY_VERSION_INFO = "versionInfo";
	/** Key:Color */
	public static final String KEY_COLOR = "color";
	/** Key:ClassName */
	public static final String KEY_CLASS_NAME = "className";
	/** Key:Language */
	public static final String KEY_LANGUAGE = "language";
	/** Key:WidgetName */
	public static final String KEY_WIDGET_NAME = "widgetName";
	/** Key:DeviceName */
	public static final String KEY_DEVICE_NAME = "deviceName";
	/** Key:StartFile */
	public static final String KEY_STARTFILE = "startfile";
	/** Key:Configfile */
	public static final String KEY_CONFIGFILE = "configfile";
	/** Key:FunctionName */
	public static final String KEY_FUNCTION_NAME = "functionName";
	/** Key:MethodName */
	public static final String KEY_METHOD_NAME = "methodName";
	/** Key:EventRstart */
	public static final String KEY_EVENT_RSTART = "eventrstart";
	/** Key:EventStop */
	public static final String KEY_EVENT_STOP = "envenstop";
	/** Key:EventLogin */
	public static final String KEY_EVENT_LOGIN = "eventlogin";
	/** Key:EventLoginOut */
	public static final String KEY_EVENT_LOGINOUT = "eventloginout";
	/** Key:EventIcon */
	public static final String KEY_EVENT_ICON = "eventicon";
	/** Key:EventScreenOff */
	public static final String KEY_EVENT_SCREEN_OFF = "eventscreenoff";
	/** Key:EventScreenOn */
	public static final String KEY_EVENT_SCREEN_ON = "eventscreenon";

	/** MSG ID:Other */
	public static final int MSG_ID_OTHER = 999999;
	/** MSG ID:Log Config Not Exist */
	public static final int MSG_ID_LOGCONF_NOT_EXIST = 990001;
	/** MSG ID:Log Config Illegal */
	public static final int MSG_ID_LOGCONF_ILLEGAL = 990002;
	/** MSG ID:Log File Access Fail */
	public static final int MSG_ID_LOGFILE_ACCESS_FAIL = 990003;
	/** MSG ID:Disk Full */
	public static final int MSG_ID_DISKFULL = 990004;
	/** MSG ID:Send Fail */
	public static final int MSG_ID_LOGSEND_FAIL = 990005;
	/** MSG ID:Export Fail */
	public static final int MSG_ID_LOGEXPORT_FAIL = 990006;

	/**
	 * Defaults to the "other" IDs, but the only constructor always overwrites both, so these
	 * values never survive construction.
	 */
	private int mErrID = ERROR_ID_OTHER;
	private int mMsgID = MSG_ID_OTHER;
	/**
	 * Always an object owned by this instance, so getErrorDetail never hits a null map even when
	 * no detail was given.
	 */
	private Map<String, String> mErrDetail = new HashMap<String, String>();

	/**
	 * Error Info Constructor
	 * @param errorId ID of SdeCmnErrorInfo
	 * @param messageId Message ID of SdeCmnErrorInfo
	 * @param errDetail Detail of SdeCmnErrorInfo
	 */
	public SdeCmnErrorInfo(int errorId, int messageId,
			HashMap<String, String> errDetail) {
		// Any error ID and message ID is taken as given; no check ties them to the constants
		// above.
		super();
		mErrID = errorId;
		mMsgID = messageId;
		// Detail is optional
		if (null != errDetail) {
			// Copies the caller's entries so later changes to the caller's map do not show here. A
			// null map leaves the detail empty.
			mErrDetail.putAll(errDetail);
		}
	}

	/**
	 * get Error Id methods.
	 */
	public int getErrorID() {
		return mErrID;
	}

	/**
	 * get Message Id methods.
	 */
	public int getMessageID() {
		return mMsgID;
	}

	/**
	 * get Error Detail methods.
	 */
	public String getErrorDetail(String key) {
		// Returns null when the key is absent or was stored with a null value; callers cannot tell
		// the two apart.
		return mErrDetail.get(key);
	}
}
