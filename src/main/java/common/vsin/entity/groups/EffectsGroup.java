/*
 * A named group of effects with a display name, icon resource, type and enabled flag. A private
 * lock guards its effect list, so additions, lookups and counts can come from several threads.
 * Effects are unique by name within a group. Parceling writes only the effect names, so a group
 * rebuilt from a parcel has them in effectNames and an empty effects list until effects are added
 * again.
 */
package common.vsin.entity.groups;

import android.os.Parcel;
import android.os.Parcelable;

import common.vsin.entity.Effect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EffectsGroup implements Parcelable {
	public String groupName;
	public String displayName;
	public int iconResId;
	private final Object lock = new Object();
	public GroupType type = GroupType.FREE_ALL;
	/**
	 * Filled only when reading a parcel; addEffect does not update it.
	 */
	public final Set effectNames = new HashSet<String>();
	private final ArrayList effects = new ArrayList<Effect>();
	public boolean enabled = true;
	public boolean isNew = false;
	public static final Parcelable.Creator CREATOR = new EffectsGroupCreator();

	private EffectsGroup(Parcel parcel) {
		this.groupName = parcel.readString();
		this.displayName = parcel.readString();
		this.iconResId = parcel.readInt();
		int listSize = parcel.readInt();
		synchronized (lock) {
			for (int i = 0; i < listSize; ++i) {
				this.effectNames.add(parcel.readString());
			}
		}
		this.enabled = parcel.readInt() == 1;
		this.type = ((GroupType)parcel.readSerializable());
	}

	/**
	 * Package-private bridge to the private Parcel constructor, used by EffectsGroupCreator; the
	 * byte only distinguishes the signature.
	 */
	EffectsGroup(Parcel parcel, byte unused) {
		this(parcel);
	}

	public EffectsGroup(String groupName, String displayName, int iconResId, GroupType type) {
		this.groupName = groupName;
		this.displayName = displayName;
		this.iconResId = iconResId;
		this.type = type;
	}

	/**
	 * Scans the list linearly under the lock and returns the first effect whose name equals the
	 * argument; a null name gives null.
	 */
	private Effect findEffectByName(String name) {
		if (name != null) {
			synchronized (lock) {
				Iterator iterator = effects.iterator();
				while (iterator.hasNext()) {
					Effect effect = (Effect)iterator.next();
					if (!effect.name.equals(name)) continue;
					return effect;
				}
			}
		}
		return null;
	}

	public final int size() {
		synchronized (lock) {
			return effects.size();
		}
	}

	public final Effect getEffectAt(int index) {
		synchronized (lock) {
			// An out-of-range index returns null instead of throwing.
			if (index >= 0 && index < this.effects.size()) {
				Effect effect = (Effect) this.effects.get(index);
				return effect;
			}
		}
		return null;
	}

	/**
	 * The effect is ignored when the same instance, or any effect with an equal name, is already
	 * present, so the list never holds two effects sharing a name.
	 */
	public final void addEffect(Effect effect) {
		if (effect != null) {
			synchronized (lock) {
				Iterator iterator = effects.iterator();
				while (iterator.hasNext()) {
					Effect nextEffect = (Effect)iterator.next();
					if (nextEffect != effect && !nextEffect.name.equals(effect.name)) continue;
					return;
				}
				effects.add(effect);
			}
		}
	}

	/**
	 * Counts featured effects, skipping null entries.
	 */
	public final int countFeatured() {
		int count = 0;
		synchronized (lock) {
			Iterator iterator = effects.iterator();
			while (iterator.hasNext())	{
				Effect nextEffect = (Effect)iterator.next();
				int result = count;
				if (nextEffect != null) {
					result = count;
					if (nextEffect.isFeatured) {
						result = count + 1;
					}
				}
				count = result;
			}
		}
		return count;
	}

	/**
	 * Matches by name, not by identity, so a different Effect object with the same name counts as
	 * contained.
	 */
	public final boolean containsEffect(Effect effect) {
		boolean result = false;
		if (effect != null && this.findEffectByName(effect.name) != null) {
			result = true;
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.groupName);
		parcel.writeString(this.displayName);
		parcel.writeInt(this.iconResId);
		synchronized (this.lock) {
			// Holding the lock keeps the written count and the written names consistent while
			// another thread adds effects.
			parcel.writeInt(this.effects.size());
			for (Effect effect : (ArrayList<Effect>) this.effects) {
				parcel.writeString(effect.name);
			}
		}
		parcel.writeInt(this.enabled ? 1 : 0);
		parcel.writeSerializable(this.type);
	}
}
