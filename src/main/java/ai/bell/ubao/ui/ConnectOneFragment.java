/*
 * Shows the first speaker-connection step as a fragment: a check box must be ticked before the
 * next button works, and tapping next reports the end of the step to an IConnectNetworkListener
 * set by the host.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.interfaces.IConnectNetworkListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 连接音响第一步
 */
public class ConnectOneFragment extends BaseFragment {
    private Button btn_next;
    private IConnectNetworkListener connectNetworkListener;
    private ImageView img_check;

    /**
     * Must be set before the next button can be tapped, since onClick calls stepOneEnd on it
     * without a null check.
     */
    public void setConnectNetworkListener(IConnectNetworkListener listener) {
        connectNetworkListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect1, container, false);
        initLayout(view);
        return view;
    }

    private void initLayout(View view) {
        img_check = view.findViewById(R.id.img_check);
        img_check.setOnClickListener(this);
        // The box starts unticked and the button off, so the first tap on the box ticks it and
        // turns the button on.
        img_check.setSelected(false);
        btn_next = view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_next.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                connectNetworkListener.stepOneEnd();
                break;
            case R.id.img_check:
                // Each tap flips the selection and sets the button's enabled state to match, so
                // unticking disables next again.
                if (img_check.isSelected()) {
                    img_check.setSelected(false);
                    btn_next.setEnabled(false);
                } else {
                    img_check.setSelected(true);
                    btn_next.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
}
