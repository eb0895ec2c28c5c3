/*
 * Holds one log entry (program number, text, level) as a Parcelable so it can travel through an
 * Android Parcel. CREATOR rebuilds an entry by reading an int, a string and an int, and
 * writeToParcel writes the same fields; a Parcel carries no field names, so both sides depend
 * purely on position.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * デバッグログ関連のメッセージ定義を持つ
 * このクラスは変更しないで下さい。
 *
 */
class LogMsg implements Parcelable
{

    public static final Parcelable.Creator<LogMsg> CREATOR = new Parcelable.Creator<LogMsg>() {
		@Override
		public LogMsg createFromParcel(Parcel source) {
            final LogMsg msg = new LogMsg();

            msg.progNo = source.readInt();
            msg.logString = source.readString();
            msg.logLevel = source.readInt();

            return msg;
		}

		@Override
		public LogMsg[] newArray(int size) {
			return new LogMsg[size];
		}
    };

	public int getProgNo() {
		return progNo;
	}

	public String getLogString() {
		return logString;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setProgNo(final int progNo) {
		this.progNo = progNo;
	}

	public void setLogString(final String logString) {
		this.logString = logString;
	}

	public void setLogLevel(final int logLevel) {
		this.logLevel = logLevel;
	}

	private int logLevel;
	private String logString;
	private int progNo;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// createFromParcelと同じ順序で書き込む
		dest.writeInt(progNo);
		dest.writeString(logString);
		dest.writeInt(logLevel);
	}

}
