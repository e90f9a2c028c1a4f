/*
 * Lets the user pick a text-to-speech voice from a list handed in by the launching screen, then
 * saves that choice for a device. onCreate reads the device id, the voice list bean and the
 * current voice id from the intent. initDatas copies each voice's id and name into
 * pronListTestBeans, and MyAdapter draws that list. Tapping a row only moves select_id; tapping
 * the right-hand text sends select_id to the server through setPronList, and mOkCallBack promotes
 * it to currentId on success. showResult and the back key both hand currentId back to the caller
 * as "ttsPronouncePersonId".
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.Toaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.PronInfoBean;
import com.unisound.unikar.karlibrary.model.PronListTestBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class TtsChangeActivity extends BaseActivity
{
	
	private static final String TAG = TtsChangeActivity.class
            .getSimpleName();
	private static final String FLAG_MALE = "male";// 男的标识
	private static final String FLAG_FEMALE = "female";// 女的标识

	private PronInfoBean pronInfoBean;
	private List<PronInfoBean.ResultBean.PronListBean> datas;
	private ListView lvTtsModelList;

	
	/**
	 * Voice id last confirmed, either passed in or accepted by the server, and the value returned
	 * to the caller; stays -1 when the intent carries none.
	 */
	private int currentId = -1;
	private MyAdapter myAdapter;
	private LinearLayout btn_back;
	private ImageView img_right;
	private TextView text_right;
	private TextView text_title;

	private Context mContext;
	private List<PronListTestBean> pronListTestBeans;


	/**
	 * Shared by the cancel button and the "complete" text. Cancel finishes without calling
	 * setResult.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:

                    leftToRight();
                    finish();

                    break;
               // When the ticked row is already the confirmed voice, no request is sent. The
               // success popup is shown directly, and since skip is true it finishes the screen.
               case R.id.text_right:

                   //设置选中项
                   if(select_id!=currentId)
                   {

                       //调接口
                       setPronList(select_id);

                   }else
                   {

                       showResult(getString(R.string.tts_set_success), true);

                       return;
                   }

                   break;
            }
        }
    };
    private String udid;
    /**
     * Row currently ticked in the list. It starts equal to currentId, changes on each row tap, and
     * is copied into currentId only after the server accepts it.
     */
    private int select_id;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        mContext=this;

        Intent intent=getIntent();
        if(intent!=null)
        {
            udid=intent.getStringExtra("udid");
            pronInfoBean=(PronInfoBean) intent.getSerializableExtra("datas");


            // With the -1 default, no row is ticked until the user taps one, unless a voice really
            // has id -1.
            currentId=intent.getIntExtra("ttsPronouncePersonId",-1);
            select_id=currentId;

        }


        // The screen's own layout is added into the base layout's rl_body before any findViewById
        // in initView, which looks up views inside it. initDatas must run before initView, because
        // ListView.setAdapter calls getCount, which reads pronListTestBeans.
        View contentView= this.getLayoutInflater().inflate(R.layout.activity_tts_change,null);
        RelativeLayout layout_body=(RelativeLayout)findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams mLayoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layout_body.addView(contentView,mLayoutParams);

        initDatas();

		initView();
		
	}


    /**
     * pronListTestBeans is always created, even when the bean, its result or its voice list is
     * missing, so the adapter then shows an empty list instead of failing. For example, voices
     * with ids 3 and 7 give two entries in the same order.
     */
    private void initDatas()
    {

        pronListTestBeans=new ArrayList<>();

        //解析
        if(pronInfoBean!=null)
        {

            if(pronInfoBean.getResult()!=null)
            {
                datas=pronInfoBean.getResult().getPronList();
            }
        }
        if(datas!=null&&datas.size()>0)
        {
            for(int i=0;i<datas.size();i++)
            {
                PronListTestBean pronListTestBean=new PronListTestBean();

                pronListTestBean.setId(datas.get(i).getId());
                pronListTestBean.setName(datas.get(i).getName());

                pronListTestBeans.add(pronListTestBean);
            }
        }


    }


    /**
     * Reuses the base header: the back button shows the "cancel" text instead of the icon, and the
     * right side shows "complete" text instead of the image.
     */
    private void initView()
	{


		lvTtsModelList = (ListView) findViewById(R.id.lvTtsModelList);

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_back)).setText(R.string.cancel);


        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);



		text_title=(TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.tts_model_nomal));
		btn_back=(LinearLayout)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(clickListener);

		img_right=(ImageView)findViewById(R.id.img_right);

		text_right=(TextView)findViewById(R.id.text_right);
		img_right.setVisibility(View.GONE);
		text_right.setVisibility(View.VISIBLE);
		text_right.setText(getResources().getString(R.string.complete));
		text_right.setOnClickListener(clickListener);

		myAdapter = new MyAdapter();
		lvTtsModelList.setAdapter(myAdapter);

	}



	/**
	 * Reads pronListTestBeans directly, and each row's item id is simply its position.
	 */
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{

			return pronListTestBeans.size();
		}

		@Override
		public Object getItem(int position)
		{

			return pronListTestBeans.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent)
		{

			ViewHolder mViewHolder = null;

			if (convertView == null)
			{
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_tts_change_item, parent, false);

				mViewHolder.heard = (ImageView) convertView.findViewById(R.id.iv_pron_heard);

                mViewHolder.selectIcon = (ImageView) convertView
						.findViewById(R.id.iv_pron_select);

				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_pron_name);



				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.name.setText(pronListTestBeans.get(position).getName());

			// Only the first row gets the boy face; every other row gets the girl face, whatever
			// its voice id.
			if(position==0)
			{
				mViewHolder.heard.setImageResource(R.drawable.icon_face_boy);
			}else
			{

				mViewHolder.heard.setImageResource(R.drawable.icon_face_girl);

			}



			// The filled tick marks the row whose id equals select_id. In the example above,
			// select_id 7 ticks the second row.
			if (pronListTestBeans.get(position).getId() == select_id)
			{
				mViewHolder.selectIcon.setImageResource(R.drawable.device_icon_select2);
			}
			else
			{
				mViewHolder.selectIcon.setImageResource(R.drawable.device_icon_select1);
			}




			// A fresh listener is attached on every bind, so a recycled row view always captures
			// its current position. A tap only changes select_id and redraws the list; nothing is
			// sent.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					select_id = pronListTestBeans.get(position).getId();
					myAdapter.notifyDataSetChanged();


				}
			});


			return convertView;
		}
	}

	class ViewHolder
	{
		ImageView heard;
		ImageView selectIcon;
		TextView name;
	}





	/**
	 * Back returns currentId, not select_id, so a tapped but unsaved choice is dropped. The key is
	 * reported as unhandled after finishing.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        boolean result = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                //设置选中项

                Intent intent=new Intent();
                intent.putExtra("ttsPronouncePersonId",currentId);
                setResult(RESULT_OK,intent);
                leftToRight();
                finish();

                result = false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }



    @Override
	protected void receivedMsg(String message)
	{
		
	}










    private static final String SET_PRON_LIST="set_pron_list";


    /**
     * The request carries the SET_PRON_LIST tag, and mOkCallBack uses that tag to recognise the
     * reply.
     */
    private void setPronList(int pronPersonId)
    {

        HttpUtils.setPronList(udid,mContext, SET_PRON_LIST,pronPersonId,mOkCallBack);

    }


    private OkHttpUtils.OkCallBack mOkCallBack =new OkHttpUtils.OkCallBack()
    {
        @Override
        public void onBefore(Request request, Object tag)
        {

        }

        @Override
        public void onAfter(Object tag)
        {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag)
        {

        }

        // errorCode 0 means the voice was saved. Otherwise the server's message is toasted, or a
        // fixed string when the reply cannot be parsed. select_id is kept, so "complete" can be
        // pressed again. onError does nothing, so a failed request shows no feedback.
        @Override
        public void onResponse(Object response, Object tag)
        {


            if(tag.toString().equals(SET_PRON_LIST))
            {

                ResponseCommonBean responseCommonBean= JsonParseUtil.json2Object(response.toString(),ResponseCommonBean.class);

                if(responseCommonBean!=null&&responseCommonBean.getErrorCode()==0)
                {


                    // currentId is set before showResult, so the intent built when the popup
                    // closes carries the new voice.
                    currentId=select_id;
                    myAdapter.notifyDataSetChanged();
                    showResult(getString(R.string.tts_set_success), true);


                }else if(responseCommonBean != null)
                {
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                }else
                {
                    Toaster.showShortToast(mContext, getResources()
                            .getString(R.string.set_tts_model));
                }

            }

        }
    };



    /**
     * 显示设置TTS模式结果
     */
    private void showResult(String msg,final boolean skip)
    {
        // The message is shown as a dialog and then as a result popup. The Runnable dismisses the
        // dialog and, when skip is true, returns currentId and finishes. Both callers in this
        // class pass true.
        PopupWindowUtils.getInstance().showDialog(msg,this);
        PopupWindowUtils.getInstance().showResult(msg, new Runnable()
        {

            @Override
            public void run()
            {
                PopupWindowUtils.getInstance().dismissDialog();
                //返回上一级
                if (skip)
                {
                    Intent intent=new Intent();
                    intent.putExtra("ttsPronouncePersonId",currentId);
                    setResult(RESULT_OK,intent);
                    leftToRight();
                    finish();
                }

            }
        });
        return;
    }

}
