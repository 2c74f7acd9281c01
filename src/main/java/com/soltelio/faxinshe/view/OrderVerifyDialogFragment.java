/*
 * Two-button dialog that reports the user's choice as a broadcast, not a callback, so whichever
 * receiver registered for the action handles it.
 */
package com.soltelio.faxinshe.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.soltelio.faxinshe.base.Constant;

/**
 * Asks whether the order has really been placed and paid; the answer goes back as
 * Constant.Order3VerifyOK or Constant.Order3VerifyCancel.
 */
public class OrderVerifyDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("请确认已按要求下单并付款")
                .setPositiveButton("已付款", answer(Constant.Order3VerifyOK))
                .setNegativeButton("取消", answer(Constant.Order3VerifyCancel))
                .create();
    }

    /**
     * Builds one listener per action string; the two buttons differ only in the action they send.
     */
    private DialogInterface.OnClickListener answer(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setPackage limits delivery to receivers in this app. The AlertDialog closes
                // itself after either button, so no dismiss is needed.
                getActivity().sendBroadcast(new Intent(action).setPackage(getActivity().getPackageName()));
            }
        };
    }
}
