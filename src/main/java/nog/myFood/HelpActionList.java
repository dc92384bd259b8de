/*
 * Lets a list of HelpAction travel in an Intent. writeToParcel writes the count, then each Title
 * and Text, and CREATOR reads them back in that same order.
 */
package nog.myFood;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Help entries passed to HelpDialog under "actions", written as Title/Text pairs.
 */
public class HelpActionList extends ArrayList<HelpAction> implements Parcelable {

	public HelpActionList() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size());
		for (HelpAction a : this) {
			dest.writeString(a.Title);
			dest.writeString(a.Text);
		}
	}

	public static final Parcelable.Creator<HelpActionList> CREATOR = new Parcelable.Creator<HelpActionList>() {
		public HelpActionList createFromParcel(Parcel in) {
			HelpActionList list = new HelpActionList();
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				// Java evaluates arguments left to right, so the first string read becomes the
				// Title, matching the write order.
				list.add(new HelpAction(in.readString(), in.readString()));
			}
			return list;
		}

		public HelpActionList[] newArray(int size) {
			return new HelpActionList[size];
		}
	};
}
