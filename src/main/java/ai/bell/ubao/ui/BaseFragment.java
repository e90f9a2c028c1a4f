package ai.bell.ubao.ui;

import android.app.Fragment;
import android.view.View;

/**
 * 首页标签页的基类：点击事件由子类在 onClick 中处理
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public abstract void onClick(View v);
}
