/*
 * Maps a credit point total to one of four badge drawables and sets it on the given GIF view.
 */
package com.soltelio.faxinshe.util;

import com.soltelio.faxinshe.R;

import pl.droidsonroids.gif.GifImageView;

/** Badge of a Taobao account's credit points. */
public class DWAdminUtil {

    /**
     * Shows the credit level of creditPoints in view, on the usual Taobao scale:
     * up to 250 hearts, up to 10000 diamonds, up to 500000 crowns, above that golden crowns.
     */
    public static void GifSelectShow(GifImageView view, int creditPoints) {
        int badge;
        // The bounds are inclusive, so 250 shows tb_credit_1 and 251 shows tb_credit_2; zero and
        // negative totals also get tb_credit_1.
        if (creditPoints <= 250) {
            badge = R.drawable.tb_credit_1;
        } else if (creditPoints <= 10000) {
            badge = R.drawable.tb_credit_2;
        } else if (creditPoints <= 500000) {
            badge = R.drawable.tb_credit_3;
        } else {
            badge = R.drawable.tb_credit_4;
        }
        view.setImageResource(badge);
    }
}
