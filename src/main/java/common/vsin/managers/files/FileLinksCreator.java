/*
 * Rebuilds FileLinksObject instances from a Parcel and makes typed arrays of them; it serves as
 * FileLinksObject.CREATOR.
 */
package common.vsin.managers.files;

import android.os.Parcel;
import android.os.Parcelable;

final class FileLinksCreator implements Parcelable.Creator {
    FileLinksCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        return new FileLinksObject(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new FileLinksObject[i];
    }
}
