/*
 * Shows the help page inside the BaseActivity body container, with a visible back button and the
 * right-hand header area hidden. Both the on-screen back button and the hardware back key close
 * the page with the left-to-right transition.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 帮助：设备使用中常见问题的解决办法
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, then added to rl_body with MATCH_PARENT params so it fills
        // the whole container.
        View contentView = getLayoutInflater().inflate(R.layout.activity_help, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                leftToRight();
            }
        });
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        setTitle(getString(R.string.help_title));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            // For the back key, super.onKeyDown is never reached, so the default back handling is
            // skipped and finish() with the transition takes its place.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void receivedMsg(String message) {
    }
}
