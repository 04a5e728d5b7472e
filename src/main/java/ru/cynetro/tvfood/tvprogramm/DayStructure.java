/*
 * Holds one entry of a day picker, with its full date, day of month, day of week and a selected
 * flag, and can be passed through a Parcel.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.os.Parcel;
import android.os.Parcelable;

public class DayStructure implements Parcelable{
	
	public String fullDate;
	public String dayOfMonth;
	public String dayOfWeek;
	public boolean isSeelcted;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fullDate);
		dest.writeString(this.dayOfMonth);
		dest.writeString(this.dayOfWeek);
		// The boolean is written as a byte of 1 or 0. The fields must be read back in this same
		// order.
		dest.writeByte(isSeelcted ? (byte) 1 : (byte) 0);
	}

	public DayStructure() {
	}

	/**
	 * Reads the fields in the same order writeToParcel wrote them; any nonzero byte counts as
	 * selected.
	 */
	private DayStructure(Parcel in) {
		this.fullDate = in.readString();
		this.dayOfMonth = in.readString();
		this.dayOfWeek = in.readString();
		this.isSeelcted = in.readByte() != 0;
	}

	public static final Parcelable.Creator<DayStructure> CREATOR = new Parcelable.Creator<DayStructure>() {
		public DayStructure createFromParcel(Parcel source) {
			return new DayStructure(source);
		}

		public DayStructure[] newArray(int size) {
			return new DayStructure[size];
		}
	};
}
