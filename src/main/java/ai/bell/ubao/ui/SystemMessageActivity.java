/*
 * Shows the system message screen: inflates its layout into the base body, sets the title and
 * hides the right-hand button.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_system_message, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.system_message));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // The on-screen back button goes through onBackPressed, so both ways of leaving run
            // leftToRight once.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes through the default back handling, then plays the leftToRight transition.
        super.onBackPressed();
        leftToRight();
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
