/*
 * Launches A_GroupsList and checks its custom title bar, the number of group rows its adapter
 * creates and the label of the first row.
 */
package vsin.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.quweizhaopian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupsListTest {

    @Test
    public void launcherShowsTitleAndTheGroupsItCreates() {
        A_GroupsList screen = Robolectric.buildActivity(A_GroupsList.class).setup().get();

        TextView title = screen.getWindow().getDecorView().findViewById(R.id.title_text);
        assertEquals("Select group", title.getText().toString());
        ListView list = screen.findViewById(R.id._main_group_list_0);
        // The count covers every group row the list builds, so adding or removing a group changes
        // this number.
        assertEquals(22, list.getAdapter().getCount());
        TextView firstRow = list.getAdapter().getView(0, null, list).findViewById(R.id._gli_TextView01);
        assertEquals("Featured", firstRow.getText().toString());
    }
}
