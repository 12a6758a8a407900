/*
 * Parcelable creator for EffectsGroup; it reaches the private Parcel constructor through the
 * package-private overload that takes a dummy byte, and newArray allocates typed arrays.
 */
package common.vsin.entity.groups;

import android.os.Parcel;
import android.os.Parcelable;

final class EffectsGroupCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new EffectsGroup(parcel, ((byte) 0));
    }

    @Override
    public final Object[] newArray(int size) {
        return new EffectsGroup[size];
    }
}
