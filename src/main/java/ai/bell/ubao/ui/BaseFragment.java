/*
 * Makes every subclass implement onClick, so each can register itself as a view's click listener.
 */
package ai.bell.ubao.ui;

import android.app.Fragment;
import android.view.View;

/**
 * 页面碎片的基类：子类把自己设为控件的点击监听
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public abstract void onClick(View v);
}
