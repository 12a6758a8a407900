/*
 * The Parcel form writes and reads six fields in one fixed order (status, progress, image,
 * description, url, name); any change to one side must be made on the other too.
 */
package common.vsin.managers.opeapi;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One report of an ImageUploadTask, sent as a Message's obj; it travels in an Intent too. For
 * ER_CUSTOM the url field carries the error text.
 */
public final class OPEAPI_MessageObject implements Parcelable {
    public ProcessingStatus status;
    public int progress = 0;
    public Bitmap image = null;
    public String description = null;
    public String url = null;
    public String name = null;

    public OPEAPI_MessageObject(ProcessingStatus status) {
        this.status = status;
    }

    public OPEAPI_MessageObject(ProcessingStatus status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    OPEAPI_MessageObject(Parcel parcel) {
        // The status travels as its ordinal, so the ProcessingStatus order must be the same where
        // the parcel is written and where it is read.
        status = ProcessingStatus.values()[parcel.readInt()];
        progress = parcel.readInt();
        // The bitmap travels inside the parcel as well and may be null, as in progress and error
        // reports.
        image = parcel.readParcelable(Bitmap.class.getClassLoader());
        description = parcel.readString();
        url = parcel.readString();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(status.ordinal());
        parcel.writeInt(progress);
        parcel.writeParcelable(image, flags);
        parcel.writeString(description);
        parcel.writeString(url);
        parcel.writeString(name);
    }

    /**
     * Android uses CREATOR to rebuild the object from a Parcel, e.g. when the object is read back
     * from an Intent's extras.
     */
    public static final Creator<OPEAPI_MessageObject> CREATOR = new Creator<OPEAPI_MessageObject>() {
        public OPEAPI_MessageObject createFromParcel(Parcel parcel) {
            return new OPEAPI_MessageObject(parcel);
        }

        public OPEAPI_MessageObject[] newArray(int size) {
            return new OPEAPI_MessageObject[size];
        }
    };
}
