/*
 * Backs a list view with rows inflated from one layout resource, each row carrying a cache of its
 * child views keyed by view id. getView reuses a recycled row when one is offered, points the
 * shared current-holder field at that row's cache, then calls the subclass's bindData, which looks
 * up controls through getViewFromHolder.
 */
package ai.bell.ubao.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：按 layoutRes 生成每行，行内控件缓存在行的 ViewHolder 中，子类在 bindData 中取控件、填数据
 */
public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    private int mLayoutRes;
    /**
     * Holder of the row being bound; it changes on every getView call, so getViewFromHolder only
     * reaches the right row while bindData runs.
     */
    private ViewHolder mHolder;

    public BaseViewHolderAdapter(Context context, List<T> data, int layoutRes) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
            // The holder is created once per inflated row and rides on the row's tag, so recycled
            // rows skip repeated findViewById lookups.
            convertView.setTag(new ViewHolder(convertView));
        }
        mHolder = (ViewHolder) convertView.getTag();
        bindData(position, getItem(position));
        return convertView;
    }

    /**
     * 取当前绑定行中的控件
     */
    protected View getViewFromHolder(int viewId) {
        return mHolder.getView(viewId);
    }

    protected abstract void bindData(int pos, T itemData);

    static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        View getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }
    }
}
