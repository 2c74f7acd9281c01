package com.soltelio.faxinshe.activity;

import android.text.TextUtils;

import com.soltelio.faxinshe.R;

/**
 * 分享商家二维码: the merchant invitation, the same referral code marked "merchant:" so that the merchant's
 * registration can tell it from a buyer's invitation.
 */
public class ShareMerchantActivity extends ShareActivity {

    @Override
    int layoutId() {
        return R.layout.activity_share_merchant;
    }

    @Override
    String qrText(String referralCode) {
        return TextUtils.isEmpty(referralCode) ? "" : "merchant:" + referralCode;
    }
}
