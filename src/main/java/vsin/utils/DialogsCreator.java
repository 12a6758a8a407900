/*
 * Builds three AlertDialogs for an activity: a pro-upgrade offer, a holiday notice with up to two
 * captioned images, and a templates dialog with up to four cached effects. Each builder inflates a
 * layout, fills or hides views depending on which inputs are present, and attaches listener
 * classes from this package. The templates builder also filters and normalizes the caller's effect
 * list in place, sends clicked effect names to a Handler, and outside the pro build returns the
 * featured-badge layouts inside a DialogState.
 */
package vsin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.entity.Effect;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import common.vsin.utils.image.ImageLoader;

import vsin.billing.ProductId;
import vsin.settings.FeatureFlags;
import vsin.utils.helpers.EffectGroupFlags;

import java.util.ArrayList;

public final class DialogsCreator
{
    /**
     * Logs and returns null when activity is null. Otherwise the checkbox saves its preference
     * each time it toggles, Cancel only cancels, and the positive button opens the store page and
     * records an analytics click.
     */
    public static AlertDialog createProDialog(Activity activity)
    {
        AlertDialog dialog = null;

        if (activity == null)
        {
            Logger.error("DialogsCreator", "CreatePRODialog: activity = null");
        }
        else
        {
            LayoutInflater li = activity.getLayoutInflater();
            LinearLayout pro_layout = (LinearLayout) li.inflate(R.layout.dialog_pro_version, null);

            CheckBox checkBox = (CheckBox) pro_layout.findViewById(R.id.checkBox1);
            // The preference is written on every toggle, so it holds even if the dialog is later
            // cancelled.
            checkBox.setOnCheckedChangeListener(new ProDialogCheckListener(activity));

            Builder builder = new Builder(activity);
            builder.setCancelable(true);
            builder.setTitle(activity.getResources().getString(R.string.dialog_buy_PRO_no_watermark));

            builder.setView(pro_layout);

            builder.setNegativeButton(activity.getResources().getString(R.string.Cancel), new CancelClickListener());

            builder.setPositiveButton(activity.getResources().getString(R.string.dialog_buy_PRO_know_more), new OpenMarketClickListener(activity));

            dialog = builder.create();
        }

        return dialog;
    }

    /**
     * Returns null for a null activity. A null text hides the message, a null title leaves the
     * dialog untitled, and only the first two image pairs are used; any more are ignored.
     */
    public static AlertDialog createHolidayDialog(Activity activity, String title, String text, ArrayList<Pair<String, String>> namedImages)
    {

        AlertDialog dialog = null;

        if (activity != null)
        {
            LayoutInflater li = activity.getLayoutInflater();
            LinearLayout layout = (LinearLayout) li.inflate(R.layout.notification_holiday, null);

            TextView textTextView = (TextView) layout.findViewById(R.id.textView1);
            if (text != null)
            {
                textTextView.setText(text);

            }
            else
            {
                textTextView.setVisibility(View.GONE);
            }

            LinearLayout imageLayout = (LinearLayout) layout.findViewById(R.id.linearLayout1);
            LinearLayout layout1 = (LinearLayout) imageLayout.findViewById(R.id.ni1);
            LinearLayout layout2 = (LinearLayout) imageLayout.findViewById(R.id.ni2);

            // With exactly one pair, the first slot is filled and the second is hidden; with none,
            // the whole image row is hidden.
            if (namedImages == null || namedImages.size() <= 0)
            {
                imageLayout.setVisibility(View.GONE);
            }
            else
            {

                // fillNamedImage may still hide this slot itself when the pair has no url.
                fillNamedImage(layout1, namedImages.get(0));

                if (namedImages.size() > 1)
                {
                    fillNamedImage(layout2, namedImages.get(1));
                }
                else
                {
                    layout2.setVisibility(View.GONE);
                }
            }

            Builder builder = new Builder(activity);
            builder.setCancelable(true);
            if (title != null)
            {
                builder.setTitle(title);
            }
            builder.setView(layout);
            builder.setPositiveButton(activity.getString(R.string.OK), new OkDismissListener());
            dialog = builder.create();
        }
        return dialog;

    }

    /**
     * Returns null for a null activity. The effects list passed in is changed: names with no
     * cached effect are removed and the rest are replaced by their normalized names, so the caller
     * sees the filtered list afterwards. Only the first four entries get a slot.
     */
    public static DialogState createTemplatesDialog(Activity activity, String title, String text, ArrayList<String> effects, Handler handler)
    {
        DialogState dialogState = null;

        if (activity == null)
        {

        }
        else
        {
            dialogState = new DialogState();
            dialogState.layouts = new ArrayList<RelativeLayout>();

            LayoutInflater li = activity.getLayoutInflater();
            LinearLayout layout = (LinearLayout) li.inflate(R.layout.notification_templates, null);

            TextView textTextView = (TextView) layout.findViewById(R.id.titleText);
            if (text != null)
            {
                textTextView.setText(text);
            }
            else
            {
                textTextView.setVisibility(View.GONE);
            }

            LinearLayout effectsLayout = (LinearLayout) layout.findViewById(R.id.effects);

            if (effects != null)
            {
                // drop every name that has no cached effect
                boolean finished = false;
                // After each removal the scan restarts from index 0, because remove shifts later
                // entries down. The loop ends after a full pass with no removal. For example, in
                // [a, x, b] with x uncached, the first pass removes x, and the second pass keeps a
                // and b and stops.
                while (!finished)
                {
                    finished = true;
                    for (int i = 0; i < effects.size(); i++)
                    {
                        String effectName = Effect.normalizeName(effects.get(i));
                        Effect effect = EffectGroupManager.findCachedEffect(effectName);
                        if (effect == null)
                        {
                            effects.remove(i);
                            finished = false;
                            break;

                        }
                    }
                }

                // size can be above four; the fifth and later names get no slot and are ignored.
                int size = effects.size();
                if (size == 0)
                {
                    effectsLayout.setVisibility(View.GONE);
                }
                else
                {
                    LinearLayout firstLine = (LinearLayout) layout.findViewById(R.id.eff_group_1);
                    LinearLayout secondLine = (LinearLayout) layout.findViewById(R.id.eff_group_2);
                    // The second row holds slots three and four, so it is hidden when two or fewer
                    // effects remain. For example, size 3 keeps both rows but hides slot four.
                    if (size <= 2)
                    {
                        secondLine.setVisibility(View.GONE);
                    }

                    RelativeLayout one = (RelativeLayout) firstLine.findViewById(R.id.eff_1);
                    RelativeLayout two = (RelativeLayout) firstLine.findViewById(R.id.eff_2);
                    RelativeLayout three = (RelativeLayout) secondLine.findViewById(R.id.eff_3);
                    RelativeLayout four = (RelativeLayout) secondLine.findViewById(R.id.eff_4);
                    // Slots past size are hidden one by one, so size 1 leaves only slot one
                    // visible.
                    if (size < 4)
                    {
                        four.setVisibility(View.GONE);
                    }
                    if (size < 3)
                    {
                        three.setVisibility(View.GONE);
                    }
                    if (size < 2)
                    {
                        two.setVisibility(View.GONE);
                    }

                    final TextView one_t = (TextView) one.findViewById(R.id.textView1);
                    final TextView two_t = (TextView) two.findViewById(R.id.textView1);
                    final TextView three_t = (TextView) three.findViewById(R.id.textView1);
                    final TextView four_t = (TextView) four.findViewById(R.id.textView1);
                    // Only slots within size get a name; hidden slots keep the text from the
                    // layout.
                    if (size > 3)
                    {
                        four_t.setText(effects.get(3));
                    }
                    if (size > 2)
                    {

                        three_t.setText(effects.get(2));
                    }
                    if (size > 1)
                    {
                        two_t.setText(effects.get(1));
                    }

                    one_t.setText(effects.get(0));

                    RelativeLayout oneR = (RelativeLayout) one.findViewById(R.id.include_effect);
                    RelativeLayout twoR = (RelativeLayout) two.findViewById(R.id.include_effect);
                    RelativeLayout threeR = (RelativeLayout) three.findViewById(R.id.include_effect);
                    RelativeLayout fourR = (RelativeLayout) four.findViewById(R.id.include_effect);

                    ImageView one_i = (ImageView) oneR.findViewById(R.id.staticImage);
                    ImageView two_i = (ImageView) twoR.findViewById(R.id.staticImage);
                    ImageView three_i = (ImageView) threeR.findViewById(R.id.staticImage);
                    ImageView four_i = (ImageView) fourR.findViewById(R.id.staticImage);

                    // The filter loop normalized names only for the lookup. Here the normalized
                    // names are stored, so the lookups and click messages below use them.
                    for (int i = 0; i < size; i++)
                    {
                        String effectName = effects.get(i);
                        String n = Effect.normalizeName(effectName);
                        effects.set(i, n);
                    }

                    // Effects for slots beyond size stay null.
                    Effect effect1 = EffectGroupManager.findCachedEffect(effects.get(0));
                    Effect effect2 = null;
                    if (size > 1)
                    {
                        effect2 = EffectGroupManager.findCachedEffect(effects.get(1));
                    }
                    Effect effect3 = null;
                    if (size > 2)
                    {
                        effect3 = EffectGroupManager.findCachedEffect(effects.get(2));
                    }
                    Effect effect4 = null;
                    if (size > 3)
                    {
                        effect4 = EffectGroupManager.findCachedEffect(effects.get(3));
                    }

                    // setEffectImage ignores a null effect, so calls for unused slots leave those
                    // hidden views alone. Type 1 shows the star for featured effects, and true
                    // selects the three-icon layout.
                    EffectViews.setEffectImage(activity, effect1, one_i, oneR, 1, true);
                    EffectViews.setEffectImage(activity, effect2, two_i, twoR, 1, true);
                    EffectViews.setEffectImage(activity, effect3, three_i, threeR, 1, true);
                    EffectViews.setEffectImage(activity, effect4, four_i, fourR, 1, true);


                    // Only filled slots get a listener, and setClickMessage does nothing when
                    // handler is null.
                    if (size > 3)
                    {
                        setClickMessage(handler, four_i, effects.get(3));
                    }
                    if (size > 2)
                    {
                        setClickMessage(handler, three_i, effects.get(2));
                    }
                    if (size > 1)
                    {
                        setClickMessage(handler, two_i, effects.get(1));
                    }
                    setClickMessage(handler, one_i, effects.get(0));


                    // Free build only: each slot's relativeLayout1 badge is shown for a featured
                    // effect and added to dialogState.layouts, and is hidden with GONE otherwise.
                    // In the pro build the badges stay as inflated and layouts stays empty.
                    if (!FeatureFlags.proVersion)
                    {
                        int newGroupVisibility = View.VISIBLE;
                        RelativeLayout oneRR = (RelativeLayout) oneR.findViewById(R.id.relativeLayout1);
                        RelativeLayout twoRR = (RelativeLayout) twoR.findViewById(R.id.relativeLayout1);
                        RelativeLayout threeRR = (RelativeLayout) threeR.findViewById(R.id.relativeLayout1);
                        RelativeLayout fourRR = (RelativeLayout) fourR.findViewById(R.id.relativeLayout1);

                        // Flags are loaded before the purchase check, as in refreshGroupFlags.
                        // Once the new group is bought, badges become INVISIBLE, so they keep
                        // their space, rather than GONE.
                        EffectGroupFlags.load();
                        if (EffectGroupFlags.isPurchased(activity, ProductId.F_GROUP_NEW))
                        {
                            newGroupVisibility = View.INVISIBLE;
                        }
                        if (effect1 != null && effect1.isFeatured)
                        {
                            dialogState.layouts.add(oneRR);
                            oneRR.setVisibility(newGroupVisibility);
                        }
                        else
                        {
                            oneRR.setVisibility(View.GONE);
                        }

                        if (size > 1 && effect2 != null && effect2.isFeatured)
                        {
                            dialogState.layouts.add(twoRR);
                            twoRR.setVisibility(newGroupVisibility);
                        }
                        else
                        {
                            twoRR.setVisibility(View.GONE);
                        }

                        if (size > 2 && effect3 != null && effect3.isFeatured)
                        {
                            dialogState.layouts.add(threeRR);
                            threeRR.setVisibility(newGroupVisibility);
                        }
                        else
                        {
                            threeRR.setVisibility(View.GONE);
                        }

                        if (size > 3 && effect4 != null && effect4.isFeatured)
                        {
                            dialogState.layouts.add(fourRR);
                            fourRR.setVisibility(newGroupVisibility);
                        }
                        else
                        {
                            fourRR.setVisibility(View.GONE);
                        }
                    }//if(!FeatureFlags.proVersion)

                }//else of (size==0)
            }//if (effects != null)
            else
            {
                // A null list hides the whole effect area, just like a list left empty by the
                // filter.
                effectsLayout.setVisibility(View.GONE);
            }

            Builder builder = new Builder(activity);
            builder.setCancelable(true);
            if (title != null)
            {
                builder.setTitle(title);
            }
            builder.setView(layout);
            builder.setPositiveButton(activity.getString(R.string.OK), new TemplatesDismissListener());

            // Storing the dialog in the state lets the caller get the dialog and the badge layouts
            // from one return value.
            dialogState.dialog = builder.create();

        }

        return dialogState;
    }

    /**
     * Does nothing if any argument is null, so the image then stays unclickable.
     */
    private static void setClickMessage(Handler handler, ImageView view, String message)
    {
        if (handler != null && view != null && message != null)
        {
            view.setOnClickListener(new MessageClickListener(message, handler));
        }
    }

    /**
     * A null layout, a null pair or missing child views are logged, and the slot is left as
     * inflated.
     */
    private static void fillNamedImage(LinearLayout namedImageLayout, Pair<String, String> namedUrlPair)
    {

        if (namedImageLayout == null)
        {
            Logger.error("DialogsCreator", "namedImageLayout is null");
            return;
        }

        if (namedUrlPair == null)
        {
            Logger.error("DialogsCreator", "namedUrlPair is null");
            return;
        }

        String name = namedUrlPair.first;
        String url = namedUrlPair.second;

        ImageView imageView = (ImageView) namedImageLayout.findViewById(R.id.ni_iv1);
        TextView textView = (TextView) namedImageLayout.findViewById(R.id.ni_tv1);

        if (imageView == null || textView == null)
        {
            Logger.error("DialogsCreator", "error is in layout elements");
            return;
        }

        // With no url the whole slot is hidden. Otherwise the image is handed to ImageLoader, and
        // a null or empty name hides only the caption.
        if (url == null)
        {
            namedImageLayout.setVisibility(View.GONE);
        }
        else
        {
            ImageLoader.getInstance().displayImage(imageView, url);
            if (name != null && !name.equals(""))
            {
                textView.setText(name);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }
        }

    }

}
