/*
 * Drives the money-tips screen and checks its list: four rows, each collapsed at first, with a tap
 * on a row's header toggling only that row's text. Rows are taken from the adapter directly, and
 * the previous row is passed back as the reused view so the adapter rebinds it after each tap.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneySecretActivityTest {

    @Test
    public void listsTheTipsAndATapOpensAndClosesOne() {
        MoneySecretActivity screen = Robolectric.buildActivity(MoneySecretActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.moneysecretlist);
        assertEquals(4, list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("刷单流程", ((TextView) row.findViewById(R.id.item_moneysecret_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_moneysecret_text).getVisibility());

        row.findViewById(R.id.item_moneysecret_layout).performClick();
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_moneysecret_text).getVisibility());
        // A fresh view for row 0 is still collapsed, so the tap on row 1 did not expand every row.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_moneysecret_text).getVisibility());

        row.findViewById(R.id.item_moneysecret_layout).performClick();
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.item_moneysecret_text).getVisibility());
    }
}
