/*
 * Dialog with a single text field. Its positive button broadcasts and closes only when the input
 * matches the Wangwang name stored through UserUtil; on a mismatch the dialog stays open and shows
 * a toast.
 */
package com.soltelio.faxinshe.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.UserUtil;

/**
 * Before a Taobao task is opened the user types the Wangwang account that took it; a match sends
 * Constant.CheckWangWangOK.
 */
public class OrderVerifyWangwangDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setHint("请输入接单的旺旺号");
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("验证旺旺号")
                .setView(input)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        // The listener is replaced in onShow because the button exists only once the dialog is
        // shown. A listener set through the builder would close the dialog on every press,
        // including a mismatch.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact, case-sensitive match after trimming spaces from both the input and the
                // stored name.
                if (input.getText().toString().trim().equals(UserUtil.getwangWang(getActivity()).trim())) {
                    getActivity().sendBroadcast(new Intent(Constant.CheckWangWangOK).setPackage(getActivity().getPackageName()));
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "旺旺号不一致，请使用接单的旺旺号", Toast.LENGTH_SHORT).show();
                }
            }
        }));
        return dialog;
    }
}
