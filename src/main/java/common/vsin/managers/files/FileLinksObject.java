/*
 * Pairs a file name with a count of how many holders refer to it, and can be written to and
 * restored from a Parcel.
 */
package common.vsin.managers.files;

import android.os.Parcel;
import android.os.Parcelable;

public class FileLinksObject implements Parcelable {
    public static final Parcelable.Creator CREATOR = new FileLinksCreator();
    public String fileName = "";
    public int linkCount = 0;

    public FileLinksObject(String str) {
        this.fileName = str;
        // A link made from a name starts with a count of one.
        this.linkCount = 1;
    }

    /**
     * Reads the name and then the count, the same order writeToParcel writes them, so changing one
     * order requires changing the other.
     */
    public FileLinksObject(Parcel parcel) {
        this.fileName = parcel.readString();
        this.linkCount = parcel.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.fileName);
        parcel.writeInt(this.linkCount);
    }
}
