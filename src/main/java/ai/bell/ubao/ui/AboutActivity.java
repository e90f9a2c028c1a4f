/*
 * Shows the installed version name and lets the user start an update check. It reuses the shared
 * title bar from BaseActivity with the right button hidden and inflates the page body into
 * rl_body.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.util.UpdateAgentUtils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 关于：应用版本与检查更新
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_about, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.about));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);

        String versionName = "";
        try {
            // Looks up the app's own package; if the lookup throws, the stack trace is printed and
            // the version text is shown with an empty name.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name, versionName));
        findViewById(R.id.rl_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.rl_update:
                // The update check is handed to the UpdateAgentUtils singleton, with this activity
                // passed in.
                UpdateAgentUtils.getInstance().update(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the closing screen gets the left-to-right
        // transition.
        leftToRight();
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
