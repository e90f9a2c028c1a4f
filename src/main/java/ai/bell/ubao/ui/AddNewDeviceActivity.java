/*
 * Entry screen of the add-device wizard. It shows ConnectOneFragment, whose stepOneEnd callback
 * starts the first network step with request code 1000. When that chain returns result 1001, the
 * udid extra, if present, is copied into a new result and this screen closes too; any other result
 * leaves it open.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.interfaces.IConnectNetworkListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 添加新设备：先确认音箱已开机（ConnectOneFragment），再进入配置网络的四步
 */
public class AddNewDeviceActivity extends BaseActivity implements IConnectNetworkListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        setTitle(getString(R.string.add_device));
        findViewById(R.id.btn_back).setOnClickListener(this);
        ConnectOneFragment connectOneFragment = new ConnectOneFragment();
        connectOneFragment.setConnectNetworkListener(this);
        // The fragment goes into the title-bar layout's rl_body. The listener is set before commit
        // so that stepOneEnd can reach this activity.
        getFragmentManager().beginTransaction().add(R.id.rl_body, connectOneFragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            leftToRight();
        }
    }

    @Override
    public void stepOneEnd() {
        Intent intent = new Intent(this, ConnectNetworkFirstStepActivity.class);
        startActivityForResult(intent, 1000);
        rightToLeft();
    }

    // The later steps are the wizard's own activities; they report back through onActivityResult.
    @Override
    public void stepTwoEnd(String ssid) {
    }

    @Override
    public void stepThreeEnd() {
    }

    @Override
    public void stepFourEnd() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001：设备已添加，把 udid 交给设备列表
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent = new Intent();
            // A null data intent still produces result 1001, only without edit_udid.
            if (data != null) {
                intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
            }
            setResult(1001, intent);
            finish();
            leftToRight();
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }
}
