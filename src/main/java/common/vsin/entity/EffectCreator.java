/*
 * Parcelable creator for Effect: createFromParcel delegates to the Parcel constructor, and
 * newArray allocates typed Effect arrays.
 */
package common.vsin.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class EffectCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Effect(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Effect[size];
	}
}
