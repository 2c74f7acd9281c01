/*
 * Confirmation dialog that shows the withdrawal amount stored through UserUtil and reports a
 * confirm as a broadcast inside the app; cancel only closes it.
 */
package com.soltelio.faxinshe.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.UserUtil;

/**
 * Asks the user to confirm the withdrawal amount; confirming sends Constant.ConfirmWithdraw.
 */
public class WithdrawOKDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built, so the amount must be stored first. It prints as a
        // float, so 50 shows as 50.0元.
        float amount = UserUtil.gettixianmoney(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle("确认提现")
                .setMessage("提现金额：" + amount + "元")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setPackage keeps the broadcast inside this app.
                        getActivity().sendBroadcast(new Intent(Constant.ConfirmWithdraw).setPackage(getActivity().getPackageName()));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
