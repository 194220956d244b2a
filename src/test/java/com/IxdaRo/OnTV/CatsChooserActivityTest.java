/*
 * Drives the category chooser through row taps, Clear Selection and Back. After each change it
 * checks the two count labels, each row's toggle and the number of rows stored in
 * tbl_ChosenCategories. The helpers read state fresh on every call, so each assertion sees the
 * current data. row builds a new row view from the adapter, and chosenRows opens and closes its
 * own database connection.
 */
package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatsChooserActivityTest {
    private CatsChooserActivity chooser;
    private ListView list;

    /**
     * Passing null as the convertView makes the adapter inflate a new row, so the toggle shows
     * what the adapter holds now rather than a recycled view's state.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String shown(int id) {
        return ((TextView) chooser.findViewById(id)).getText().toString();
    }

    private int chosenRows() {
        DatabaseAdapter db = new DatabaseAdapter(context());
        db.openForRead();
        int count = db.GetTableCount("tbl_ChosenCategories");
        db.close();
        return count;
    }

    @Test
    public void tappingRowsChoosesCategoriesAndClearEmptiesTheChoice() throws Exception {
        activated(true, 0);
        // After loadMenu(101) the list holds two categories. Only the second, Juices, is already
        // chosen, which is why the labels read 2 and 1.
        loadMenu(101);
        chooser = Robolectric.buildActivity(CatsChooserActivity.class).setup().get();
        list = chooser.findViewById(R.id.lv_Categories);
        assertEquals("Available Categories: 2", shown(R.id.tv_Available_Categories));
        assertEquals("Chosen Categories: 1", shown(R.id.tv_Chosen_Categories));
        assertEquals("Food", ((TextView) row(0).findViewById(R.id.tv_Kind_Name)).getText().toString());
        assertEquals("Burgers", ((TextView) row(0).findViewById(R.id.tv_Category_Name)).getText().toString());
        assertEquals("Juices", ((TextView) row(1).findViewById(R.id.tv_Category_Name)).getText().toString());
        ToggleButton toggle = row(0).findViewById(R.id.toggle_Selected);
        assertFalse(toggle.isChecked());
        // The toggle is neither clickable nor focusable, so a tap on the row reaches the list's
        // item click instead of being taken by the button.
        assertFalse(toggle.isClickable() || toggle.isFocusable());
        assertTrue(((ToggleButton) row(1).findViewById(R.id.toggle_Selected)).isChecked());

        // Tapping the unchosen row 0 adds it. Both toggles are now on, and the label and the table
        // go from 1 to 2.
        shadowOf(list).performItemClick(0);
        assertTrue(((ToggleButton) row(0).findViewById(R.id.toggle_Selected)).isChecked());
        assertEquals("Chosen Categories: 2", shown(R.id.tv_Chosen_Categories));
        assertEquals(2, chosenRows());

        // Tapping the chosen row 1 removes it, so the count drops back from 2 to 1.
        shadowOf(list).performItemClick(1);
        assertFalse(((ToggleButton) row(1).findViewById(R.id.toggle_Selected)).isChecked());
        assertEquals("Chosen Categories: 1", shown(R.id.tv_Chosen_Categories));
        assertEquals(1, chosenRows());

        // Clear Selection empties the table whatever it holds, here the single remaining row, and
        // turns row 0's toggle off again.
        withText(chooser.getWindow().getDecorView(), "Clear Selection").performClick();
        assertEquals(0, chosenRows());
        assertEquals("Chosen Categories: 0", shown(R.id.tv_Chosen_Categories));
        assertFalse(((ToggleButton) row(0).findViewById(R.id.toggle_Selected)).isChecked());

        withText(chooser.getWindow().getDecorView(), "Back").performClick();
        assertTrue(chooser.isFinishing());
    }
}
