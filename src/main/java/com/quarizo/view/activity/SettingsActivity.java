/*
 * Shows the settings screen with the side bar and sends clicks from all eight option buttons, from
 * account management to exit and payment, to this activity's single click handler.
 */
package com.quarizo.view.activity;

import android.os.Bundle;
import android.view.View;

import com.quarizo.view.sidebar.SideBarActivity;

public class SettingsActivity extends SideBarActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        initSideBar(this);

        findViewById(R.id.settings_account_modify_btn).setOnClickListener(this); //帐号管理
        findViewById(R.id.settings_my_qr_btn).setOnClickListener(this); //我的QR
        findViewById(R.id.settings_rfid_list_btn).setOnClickListener(this); //我的RFID
        findViewById(R.id.settings_parking_list_btn).setOnClickListener(this); //停车明细
        findViewById(R.id.settings_fill_btn).setOnClickListener(this); //充值
        findViewById(R.id.settings_refund_apply_btn).setOnClickListener(this); //退款申请
        findViewById(R.id.settings_exit_btn).setOnClickListener(this); //退出
        findViewById(R.id.settings_pay_others_btn).setOnClickListener(this); //支付
    }

    /**
     * Every wired button's click arrives here, and the id of the passed view tells which one was
     * tapped.
     */
    @Override
    public void onClick(View v) {

    }
}
