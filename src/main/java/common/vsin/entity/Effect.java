/*
 * Describes one selectable image effect: its names, group, flags, a grid of float parameter
 * vectors and a lazily loaded preview bitmap, all of which can be carried across Android parcels.
 * EffectCreator rebuilds instances through the Parcel constructor, which must read fields in
 * exactly the order writeToParcel writes them. The preview is held only weakly, so loadPreview can
 * be called again after the system reclaims the bitmap. setCaricature rewrites the fields that
 * mark an effect as a caricature template, and compareTo sorts featured effects ahead of the rest.
 */
package common.vsin.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class Effect implements Parcelable, Comparable {
    public String groupName = "";
    public String name = "";
    public String realName = "";
    public boolean premium = false;
    public boolean isNew = false;
    public boolean isCaricature = false;
    public boolean highlighted = false;
    public int sizeX = 1;
    public int sizeY = 1;
    /**
     * Each inner vector may be null; parceling marks a null with a size of -1, so it comes back as
     * null rather than as an empty vector.
     */
    public final Vector<Vector<Float>> values = new Vector<Vector<Float>>();
    public boolean isFeatured = false;
    public int sequence = -1;
    public EffectType effectType = EffectType.TEMPLATE_FUNNY;
    public int strength = 0;
    public int caricatureLevel = 0;

    /**
     * Weak, so the decoded bitmap may be collected at any time; getPreview then returns null and
     * loadPreview decodes it again.
     */
    private WeakReference previewRef;
    private final Object lock = new Object();

    private ArrayList groupedEffects = new ArrayList();

    public static final Creator CREATOR = new EffectCreator();

    public Effect(String name) {
        this.name = name;
    }

    public Effect() {
    }

    public Effect(Parcel parcel) {
        this.groupName = parcel.readString();
        this.name = parcel.readString();
        this.realName = parcel.readString();
        this.premium = parcel.readInt() == 1;
        this.isNew = parcel.readInt() == 1;
        this.isCaricature = parcel.readInt() == 1;
        this.highlighted = parcel.readInt() == 1;
        this.sizeX = parcel.readInt();
        this.sizeY = parcel.readInt();
        // The parcel holds a count of inner vectors, then for each vector its size (or -1 for
        // null) followed by that many floats.
        int values = parcel.readInt();
        for (int i = 0; i < values; ++i) {
            final int vSize = parcel.readInt();
            if (vSize == -1) {
                this.values.add(null);
            } else {
                final Vector v = new Vector();
                for (int j = 0; j < vSize; ++j) {
                    v.add(parcel.readFloat());
                }
                this.values.add(v);
            }
        }
        this.isFeatured = parcel.readInt() == 1;
        this.sequence = parcel.readInt();
        this.strength = parcel.readInt();
        this.caricatureLevel = parcel.readInt();
        // An ordinal outside EffectType's range throws, is logged, and leaves effectType at its
        // default TEMPLATE_FUNNY.
        try {
            effectType = EffectType.values()[parcel.readInt()];
        } catch (Exception e) {
            Log.e("Effect", "error while reading m_effectType");
        }
    }

    /**
     * Lower-cases and swaps spaces for underscores, so "Big Head" becomes "big_head"; a null name
     * throws.
     */
    public static String normalizeName(String effectName) {
        return effectName.toLowerCase().replace(" ", "_");
    }

    public final Bitmap getPreview() {
        return (previewRef == null) ? null : (Bitmap) previewRef.get();
    }

    /**
     * Does nothing while a preview is still reachable. Otherwise it needs both realName and name
     * to be non-empty, decodes the asset previews/<name>.jpg, and logs rather than throws on
     * failure, leaving the preview null. Because the method is synchronized on the instance, a
     * second caller waits and then finds the first caller's bitmap.
     */
    public final synchronized void loadPreview(Context context) {
        if (getPreview() == null) {
            if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(name)) {
                try {
                    InputStream stream = context.getAssets().open(String.format("previews/%s.jpg", name));
                    Bitmap previewBitmap = BitmapFactory.decodeStream(stream);
                    previewRef = new WeakReference(previewBitmap);
                    stream.close();
                } catch (Exception ex) {
                    Log.e("Effect", "LoadPreview: " + realName + " effect preview set from assets.", ex);
                }
            } else {
                Log.w("Effect", "LoadPreview: m_realName == " + realName + " || m_name == " + name + " || m_groupName == " + groupName);
            }
        }
    }

    /**
     * Turns this instance into a caricature template: it clears the new, featured and highlighted
     * flags, fixes the type to TEMPLATE_CARICATURE and sets the group to group_caricature.
     */
    public final void setCaricature(String name, String realName, int sequence, int caricatureLevel, boolean premium) {
        this.name = name;
        this.realName = realName;
        this.premium = premium;
        this.isCaricature = true;
        this.highlighted = false;
        this.isNew = false;
        this.isFeatured = false;
        this.sequence = sequence;
        this.effectType = EffectType.TEMPLATE_CARICATURE;
        this.caricatureLevel = caricatureLevel;
        this.groupName = "group_caricature";
    }

    /**
     * Drops only the reference; the bitmap itself is not recycled here.
     */
    public final void releasePreview() {
        try {
            previewRef = null;
        } catch (Exception ex) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.groupName);
        parcel.writeString(this.name);
        parcel.writeString(this.realName);
        parcel.writeInt(this.premium ? 1 : 0);
        parcel.writeInt(this.isNew ? 1 : 0);
        parcel.writeInt(this.isCaricature ? 1 : 0);
        parcel.writeInt(this.highlighted ? 1 : 0);
        parcel.writeInt(this.sizeX);
        parcel.writeInt(this.sizeY);
        parcel.writeInt(this.values.size());
        for (Vector<Float> val : this.values) {
            if (val == null) {
                parcel.writeInt(-1);
                continue;
            }
            parcel.writeInt(val.size());
            for (Float f : val) {
                parcel.writeFloat(f);
            }
        }
        parcel.writeInt(this.isFeatured ? 1 : 0);
        parcel.writeInt(this.sequence);
        parcel.writeInt(this.strength);
        parcel.writeInt(this.caricatureLevel);
        // Stored as an ordinal, so reordering the EffectType constants changes what a written
        // parcel decodes to.
        parcel.writeInt(this.effectType.ordinal());
    }

    @Override
    public int compareTo(Object another) {
        final Effect otherEffect = (Effect) another;
        if (this.isFeatured && !otherEffect.isFeatured) {
            return -1;
        } else if (!this.isFeatured && otherEffect.isFeatured) {
            return 1;
        } else {
            return 0;
        }
    }
}
