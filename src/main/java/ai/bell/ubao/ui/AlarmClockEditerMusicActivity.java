/*
 * Shows the alarm ringtones the server returns for the device named by the "udid" extra, lets the
 * user pick one and hear it, and hands the pick back to the caller. onCreate sets up the title
 * bar, binds MusicPlayService and sends the list request, and both finish asynchronously. When the
 * response arrives with error code 0, initDatas builds the rows, pre-checking the one whose id
 * matches the "musicId" extra, and initView attaches the adapter. Tapping a row moves the single
 * check mark there, stores the row in checkedData and plays its URL. Confirm returns checkedData
 * under RESULT_CODE_ALARM_EDIT_MUSIC, and onDestroy stops playback and unbinds.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.AlarmEditMusicItem;
import ai.bell.ubao.util.JsonParseUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.AlarmMusicInfosBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.service.MusicPlayService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：闹钟设置铃声界面
 */
public class AlarmClockEditerMusicActivity extends BaseActivity {
    private Context mContext;
    private TextView text_title;
    private LinearLayout btn_back;

    private ListView lv_alarm_music_edit;

    /**
     * Tag sent with the list request; onResponse compares against it to recognise this request's
     * reply.
     */
    private static final String SEARCH_MUSIC_LIST = "search_music_list";

    /**
     * Result code given to setResult on confirm, so the caller can tell a returned ringtone from a
     * plain finish.
     */
    public static final int RESULT_CODE_ALARM_EDIT_MUSIC = 1001;

    private MyAdapter mMyAdapter;
    private String udid;
    /**
     * Id of the ringtone already set on the alarm; it is -1 when the extra is absent, and any
     * value of 0 or less means no row starts checked.
     */
    private int musicId;
    /**
     * Built by initDatas and handed to MyAdapter as the same list object, so changes made through
     * either reference show in the list.
     */
    private List<AlarmEditMusicItem> alarmEditMusicdatas;
    /**
     * Assigned only when a row is tapped, so the pre-checked row from initDatas is not returned
     * unless the user taps it.
     */
    private AlarmEditMusicItem checkedData;
    private AlarmMusicInfosBean mAlarmMusicInfosBean;
    /**
     * Stays null until onServiceConnected runs; playMusic does nothing while it is null.
     */
    public MusicPlayService musicPlayService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        if (null != intent) {
            musicId = intent.getIntExtra("musicId", -1);
            udid = intent.getStringExtra("udid");
        }
        // The screen's own layout is placed inside rl_body, and the title bar views looked up
        // below come from the surrounding layout.
        View view = getLayoutInflater().inflate(R.layout.activity_alarm_clock_edit_music, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(view, layoutParams);

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.alarm_clock_ring_title));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.alarm_clock_nomal_confirm));
        text_right.setOnClickListener(clickListener);

        // Binding and the list request run in parallel, so rows can appear before the service
        // connects, and taps made then play nothing.
        bindMusicServer();
        getMusicList();
    }

    private void bindMusicServer() {
        Intent bindIntent = new Intent(getApplicationContext(), MusicPlayService.class);
        // Starting the service as well as binding keeps it running as a started service, so it is
        // not torn down merely because this screen unbinds.
        startService(bindIntent);
        bindService(bindIntent, serviceConn, BIND_AUTO_CREATE);
    }

    /***
     * activity对外交互事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;

                case R.id.text_right:
                    // With nothing tapped no result is set, and the caller receives the default
                    // result code and no "data" extra.
                    if (null != checkedData) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("data", checkedData);
                        setResult(RESULT_CODE_ALARM_EDIT_MUSIC, resultIntent);
                    }
                    finish();
                    leftToRight();
                    break;
            }
        }
    };

    /**
     * Maps each ring entry to a row with name, id, URL and length. For example, musicId 5 and ring
     * ids [3, 5, 8] leave only the second row checked, while musicId -1 leaves all three
     * unchecked. This must run only after onResponse has stored mAlarmMusicInfosBean.
     */
    private void initDatas() {
        alarmEditMusicdatas = new ArrayList<>();
        List<AlarmMusicInfosBean.ResultBean.RingListBean> ringListBeans = mAlarmMusicInfosBean.getResult().getRingList();

        for (int i = 0; i < ringListBeans.size(); i++) {
            AlarmEditMusicItem mAlarmEditMusicItem = new AlarmEditMusicItem();
            mAlarmEditMusicItem.setName(ringListBeans.get(i).getName());
            mAlarmEditMusicItem.setMusicId(ringListBeans.get(i).getId());
            mAlarmEditMusicItem.setUrl(ringListBeans.get(i).getAudioUrl());
            mAlarmEditMusicItem.setTime(ringListBeans.get(i).getLength());
            if (musicId > 0) {
                if (musicId == ringListBeans.get(i).getId()) {
                    mAlarmEditMusicItem.setChecked(true);
                } else {
                    mAlarmEditMusicItem.setChecked(false);
                }
            } else {
                mAlarmEditMusicItem.setChecked(false);
            }
            alarmEditMusicdatas.add(mAlarmEditMusicItem);
        }
    }

    private void initView() {
        lv_alarm_music_edit = (ListView) findViewById(R.id.lv_alarm_music_edit);
        // Created only after the data arrives, so the list shows nothing until a successful
        // response.
        mMyAdapter = new MyAdapter(alarmEditMusicdatas);
        lv_alarm_music_edit.setAdapter(mMyAdapter);
    }

    /**
     * Positions index directly into the shared list, and getItemId returns the position itself.
     */
    public class MyAdapter extends BaseAdapter {
        private List<AlarmEditMusicItem> datas;

        public MyAdapter(List<AlarmEditMusicItem> datas) {
            super();
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int postion) {
            return datas.get(postion);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row only when no recycled view is supplied and keeps its child views in a
            // ViewHolder stored as the tag, so a reused row skips the lookups.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.activity_alarm_edit_music_listitem, parent, false);
                holder.name = (TextView) view.findViewById(R.id.tv_alarm_edit_music_item_name);
                holder.time = (TextView) view.findViewById(R.id.tv_alarm_edit_music_item_time);
                holder.state = (ImageView) view.findViewById(R.id.iv_alarm_edit_music_item);
                holder.rl_context = (RelativeLayout) view.findViewById(R.id.rl_context);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(datas.get(position).getName());
            holder.time.setText(datas.get(position).getTime());

            if (datas.get(position).isChecked()) {
                holder.state.setImageResource(R.drawable.device_icon_select2);
            } else {
                holder.state.setImageResource(R.drawable.device_icon_select1);
            }
            // A fresh listener is attached on every bind so that it captures this row's current
            // position and holder.
            holder.rl_context.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already checked leaves the selection alone but still
                    // replays its sound.
                    if (!datas.get(position).isChecked()) {
                        holder.state.setImageResource(R.drawable.device_icon_select2);
                        // Unchecks every checked item before checking the tapped one, which keeps
                        // at most one row checked. Because datas and alarmEditMusicdatas are the
                        // same list, both setChecked calls reach the same items.
                        for (int i = 0; i < alarmEditMusicdatas.size(); i++) {
                            if (alarmEditMusicdatas.get(i).isChecked()) {
                                alarmEditMusicdatas.get(i).setChecked(false);
                                datas.get(i).setChecked(false);
                            }

                        }
                        alarmEditMusicdatas.get(position).setChecked(true);
                        datas.get(position).setChecked(true);
                        checkedData = alarmEditMusicdatas.get(position);
                        // Redraws every visible row so that the previously checked row switches
                        // back to the unselected icon.
                        mMyAdapter.notifyDataSetChanged();
                    }
                    playMusic(datas.get(position).getUrl());
                }
            });

            return view;
        }

    }

    class ViewHolder {
        TextView name;
        RelativeLayout rl_context;
        TextView time;
        ImageView state;
    }

    private void playMusic(String url) {
        if (null != musicPlayService) {
            musicPlayService.playMusic(url);
        }
    }

    private void getMusicList() {
        // The reply comes back through okCallBack together with the SEARCH_MUSIC_LIST tag.
        HttpUtils.searchAlarmMusicList(udid, mContext, SEARCH_MUSIC_LIST, okCallBack);
    }

    /***
     * OKHTTP返回结果
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(SEARCH_MUSIC_LIST)) {
                mAlarmMusicInfosBean = JsonParseUtil.json2Object(response.toString(), AlarmMusicInfosBean.class);
                // If the JSON fails to parse or the error code is not 0, no rows are built and no
                // adapter is set, so the list stays empty.
                if (mAlarmMusicInfosBean != null && mAlarmMusicInfosBean.getErrorCode() == 0) {
                    initDatas();
                    initView();
                }
            }
        }
    };

    /***
     * 与服务绑定回调
     */
    public ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to be a MusicPlayService.MusicBinder.
            musicPlayService = ((MusicPlayService.MusicBinder) service).getService();
            if (musicPlayService != null) {
                musicPlayService.setPlay_one_flag(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from stop or unbindService is swallowed so that destruction completes, for
        // example when the service never bound and unbindService rejects the connection.
        try {
            if (musicPlayService != null) {
                musicPlayService.stop();
            }
            unbindService(serviceConn);
        } catch (Exception e) {
        }

    }

    /**
     * Messages passed to this hook are ignored on this screen.
     */
    @Override
    protected void receivedMsg(String msg) {
    }
}
