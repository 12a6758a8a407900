/*
 * Holds a user image chosen for an effect: its in-memory bitmap, local file path, upload state,
 * rotation and crop, and moves everything except the bitmap across parcels. The copy constructor
 * shares the source bitmap and registers extra FilesCache links to the backing files, which
 * deleteFiles later removes, so each copy is expected to be paired with one deleteFiles call.
 * Identity is the key string: compareTo, equals and hashCode all use it.
 */
package common.vsin.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import common.vsin.log.Logger;
import common.vsin.managers.files.FilesCache;

public class ImageForEffect implements Parcelable, Comparable {
    public boolean selected = false;
    public Bitmap bitmap = null;

    public String uploadedUrl = "";
    public String filePath = "";
    public String key = "";
    public boolean uploaded = false;
    public long timestamp = 0;
    public int rotationQuarters = 0;
    public float cropLeft = 0.0f;
    public float cropRight = 1.0f;
    public float cropTop = 0.0f;
    public float cropBottom = 1.0f;
    public boolean cropChanged = false;
    public boolean dirty = false;
    public boolean hasSecondaryFile = false;
    public int quality = 3;
    public boolean releasable = false;

    public static final Creator CREATOR = new ImageForEffectCreator();

    public ImageForEffect() {
    }

    /**
     * bitmap, dirty and the cropChanged/releasable fields beyond what is written are not carried. A
     * parceled copy has no bitmap.
     */
    public ImageForEffect(Parcel parcel) {
        selected = parcel.readInt() == 1;
        uploadedUrl = parcel.readString();
        filePath = parcel.readString();
        key = parcel.readString();
        uploaded = parcel.readInt() == 1;
        timestamp = parcel.readLong();
        rotationQuarters = parcel.readInt();
        cropLeft = parcel.readFloat();
        cropRight = parcel.readFloat();
        cropTop = parcel.readFloat();
        cropBottom = parcel.readFloat();
        cropChanged = parcel.readInt() == 1;
        hasSecondaryFile = parcel.readInt() == 1;
        quality = parcel.readInt();
        releasable = parcel.readInt() == 1;
    }

    /**
     * A null source or one without a bitmap leaves every field at its default. rotationQuarters,
     * cropChanged, dirty and releasable are not copied.
     */
    public ImageForEffect(ImageForEffect from) {
        if (from == null || from.bitmap == null) {
            Logger.debug("ImageForEffect");
            return;
        }
        selected = from.selected;
        // The bitmap is shared, not duplicated, so recycling it through either object affects
        // both.
        bitmap = from.bitmap;
        uploadedUrl = from.uploadedUrl;
        filePath = from.filePath;
        key = from.key;
        uploaded = from.uploaded;
        timestamp = from.timestamp;
        hasSecondaryFile = from.hasSecondaryFile;
        quality = from.quality;

        cropLeft = from.cropLeft;
        cropRight = from.cropRight;
        cropBottom = from.cropBottom;
        cropTop = from.cropTop;

		// The copy refers to the same files, so it takes its own link; key is linked as a second
		// file only when hasSecondaryFile is set, matching deleteFiles.
		FilesCache.addLink(from.filePath);
		if (hasSecondaryFile) {
			FilesCache.addLink(from.key);
		}
    }

    /**
     * Frees the bitmap's pixel memory and nulls the field, so a second call does nothing; other
     * objects sharing this bitmap still hold a recycled one.
     */
    public final void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Drops this object's links to filePath and, if hasSecondaryFile is set, to key; what happens
     * to the files themselves is left to FilesCache.
     */
    public final void deleteFiles(Context context) {
		FilesCache.removeLink(context, filePath);
		if (hasSecondaryFile) {
			FilesCache.removeLink(context, key);
		}
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(selected ? 1 : 0);
        parcel.writeString(uploadedUrl);
        parcel.writeString(filePath);
        parcel.writeString(key);
        parcel.writeInt(uploaded ? 1 : 0);
        parcel.writeLong(timestamp);
        parcel.writeInt(rotationQuarters);
        parcel.writeFloat(cropLeft);
        parcel.writeFloat(cropRight);
        parcel.writeFloat(cropTop);
        parcel.writeFloat(cropBottom);
        parcel.writeInt(cropChanged ? 1 : 0);
        parcel.writeInt(hasSecondaryFile ? 1 : 0);
        parcel.writeInt(quality);
        parcel.writeInt(releasable ? 1 : 0);
    }

    @Override
    public int compareTo(Object another) {
        ImageForEffect otherImage = (ImageForEffect) another;
        String otherKey = otherImage.key;
        // Orders by key alone; a null key on either side throws.
        return key.compareTo(otherKey);
    }

    @Override
    public boolean equals(Object obj) {
        // Two images are equal exactly when their keys match, which keeps equals consistent with
        // hashCode.
        return compareTo(obj) == 0;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
