/*
 * Taps each contact's copy button on KeFuActivity and reads the system clipboard back; no server
 * is involved.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.soltelio.faxinshe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeFuActivityTest {

    @Test
    public void copiesEachContactToTheClipboard() {
        KeFuActivity activity = Robolectric.buildActivity(KeFuActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.kefu_1_copy).performClick();
        // The clipboard holds what the first button put there, and the second tap replaces it.
        assertEquals("123456789", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.kefu_2_copy).performClick();
        assertEquals("support_example", clipboard.getText().toString());
    }
}
