/*
 * Supplies a fixed four-row menu for the result screen, pairing each label string with the icon at
 * the same index in two parallel arrays; a row's position is both its item id and its index into
 * both arrays.
 */
package vsin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quweizhaopian.R;

public final class ResultMenuAdapter extends BaseAdapter
{
  /**
   * labelIds and iconIds must keep the same length and order, since getView indexes both by
   * position while getCount uses only labelIds.
   */
  private static final int[] labelIds = {
      R.string.menu_resultscreen_share,
      R.string.menu_resultscreen_save_to_gallery,
      R.string.menu_resultscreen_save_as_contact_icon,
      R.string.menu_resultscreen_copy_url_to_clipboard
  };

  private static final int[] iconIds = {
      R.drawable.icon_share,
      R.drawable.icon_save_to_gallery,
      R.drawable.icon_set_to_wallpaper,
      R.drawable.icon_copy_url_to_clipboard
  };

  private Context context = null;

  public ResultMenuAdapter(Context context)
  {
    this.context = context;
  }

  @Override
  public int getCount()
  {
    return labelIds.length;
  }

  @Override
  public Object getItem(int position)
  {
    // Returns the label's string resource id, boxed, not the resolved text.
    return labelIds[position];
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout layout = null;
    if (convertView == null)
    {
      layout = (LinearLayout) LayoutInflater.from(context).inflate(
          R.layout.result_screen_menu_list_item, parent, false);
    }
    else
    {
      // Recycled rows are assumed to be the LinearLayout inflated above; the icon and text are
      // rebound on every call.
      layout = (LinearLayout) convertView;
    }

    ImageView icon = (ImageView) layout.findViewById(R.id.ImageView01);
    icon.setImageResource(iconIds[position]);

    TextView text = (TextView) layout.findViewById(R.id.TextView01);
    text.setText(labelIds[position]);

    return layout;
  }
}
