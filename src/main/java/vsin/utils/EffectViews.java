/*
 * Fills an effect tile: the preview image, plus a star and up to three corner icons chosen from
 * the effect's flags through setEffectIcons. The image comes from a drawable resource when
 * sequence is non-negative; otherwise a preview bitmap is loaded from the effect.
 */
package vsin.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quweizhaopian.R;

import common.vsin.entity.Effect;

public final class EffectViews
{
    /**
     * Does nothing when the effect or the view is null. A null topParent sets only the image and
     * skips the icons.
     */
    public static void setEffectImage(Context context, Effect e, ImageView view, RelativeLayout topParent, int type, boolean moreIcons)
    {
        if (e != null && view != null)
        {
            // sequence is used directly as a drawable resource id. A negative value means the
            // effect has no bundled image, so its preview is loaded before being read.
            if (e.sequence >= 0)
            {
                view.setImageResource(e.sequence);
            }
            else
            {
                e.loadPreview(context);
                view.setImageBitmap(e.getPreview());
            }
            if (topParent != null)
            {
                EffectViews.setEffectIcons(topParent, e, type, moreIcons);
            }
        }
    }

    // itemTypePattern 0 leaves the views untouched, 1 and 2 show the star for featured effects,
    // 2 skips the corner icons
    public static void setEffectIcons(ViewGroup topParent, Effect e, int itemTypePattern, boolean moreIcons)
    {
        if (topParent != null)
        {
            ImageView starV = ((ImageView) topParent.findViewById(R.id.ImageView04));
            // A null effect hides only the star; the corner icons keep whatever they showed
            // before.
            if (e == null)
            {
                starV.setVisibility(View.GONE);
                return;
            }
            else if (itemTypePattern == 0)
            {
                return;
            }
            else if (itemTypePattern == 2 || itemTypePattern == 1)
            {
                starV.setVisibility(e.isFeatured ? View.VISIBLE : View.GONE);
            }
            else
            {
                // Any pattern other than 0, 1 or 2 hides the star but still goes on to set the
                // corner icons.
                starV.setVisibility(View.GONE);
            }

            if (itemTypePattern == 2)
            {
                return;
            }

            // Two-slot mode: icons fill from the first slot in the fixed order face, then multiple
            // photos. Unused slots are set to a null drawable so no icon from an earlier call
            // remains.
            if (!moreIcons)
            {
                final boolean isNew = e.isNew;
                final boolean isCaricature = e.isCaricature;

                final ImageView firstIconView = ((ImageView) topParent.findViewById(R.id.ImageView01));
                final ImageView secondIconView = ((ImageView) topParent.findViewById(R.id.ImageView02));

                if (isCaricature && isNew)
                {
                    firstIconView.setImageResource(R.drawable.icon_face);
                    secondIconView.setImageResource(R.drawable.icon_multiple_photos);
                }
                else if (isCaricature)
                {
                    firstIconView.setImageResource(R.drawable.icon_face);
                    secondIconView.setImageDrawable(null);
                }
                else if (isNew)
                {
                    firstIconView.setImageResource(R.drawable.icon_multiple_photos);
                    secondIconView.setImageDrawable(null);
                }
                else
                {
                    firstIconView.setImageDrawable(null);
                    secondIconView.setImageDrawable(null);
                }
            }
            else
            {
                // Three-slot mode adds the animation icon for premium effects, keeping the order
                // face, multiple photos, animation. For example, a new premium effect gets
                // multiple photos in the first slot and animation in the second, and the third is
                // cleared.
                final boolean isNew = e.isNew;
                final boolean isCaricature = e.isCaricature;
                final boolean isPremiun = e.premium;

                final ImageView firstIconView = ((ImageView) topParent.findViewById(R.id.ImageView01));
                final ImageView secondIconView = ((ImageView) topParent.findViewById(R.id.ImageView02));
                final ImageView thirdIconView = ((ImageView) topParent.findViewById(R.id.ImageView03));

                if (isCaricature && isNew && isPremiun)
                {
                    firstIconView.setImageResource(R.drawable.icon_face);
                    secondIconView.setImageResource(R.drawable.icon_multiple_photos);
                    thirdIconView.setImageResource(R.drawable.icon_animation);
                }
                else if (isCaricature && isNew)
                {
                    firstIconView.setImageResource(R.drawable.icon_face);
                    secondIconView.setImageResource(R.drawable.icon_multiple_photos);
                    thirdIconView.setImageDrawable(null);
                }
                else if (isCaricature && isPremiun)
                {
                    firstIconView.setImageResource(R.drawable.icon_face);
                    secondIconView.setImageResource(R.drawable.icon_animation);
                    thirdIconView.setImageDrawable(null);
                }
                else if (isCaricature)
                {
                    firstIconView.setImageResource(R.drawable.icon_face);
                    secondIconView.setImageDrawable(null);
                    thirdIconView.setImageDrawable(null);
                }
                else if (isNew && isPremiun)
                {
                    firstIconView.setImageResource(R.drawable.icon_multiple_photos);
                    secondIconView.setImageResource(R.drawable.icon_animation);
                    thirdIconView.setImageDrawable(null);
                }
                else if (isNew)
                {
                    firstIconView.setImageResource(R.drawable.icon_multiple_photos);
                    secondIconView.setImageDrawable(null);
                    thirdIconView.setImageDrawable(null);
                }
                else if (isPremiun)
                {
                    firstIconView.setImageResource(R.drawable.icon_animation);
                    secondIconView.setImageDrawable(null);
                    thirdIconView.setImageDrawable(null);
                }
                else
                {
                    firstIconView.setImageDrawable(null);
                    secondIconView.setImageDrawable(null);
                    thirdIconView.setImageDrawable(null);
                }
            }
        }
    }
}
