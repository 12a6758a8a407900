/*
 * Parcelable creator for ImageForEffect: createFromParcel rebuilds through the Parcel constructor,
 * so the result has no bitmap, and newArray allocates typed arrays.
 */
package common.vsin.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageForEffectCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new ImageForEffect(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ImageForEffect[size];
	}
}
