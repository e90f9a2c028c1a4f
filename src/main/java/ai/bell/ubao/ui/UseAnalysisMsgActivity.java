/*
 * Lists usage-analysis reports for the stored device page by page and opens a web page for a
 * tapped entry. initView shows an empty-state layout when no device id is stored; otherwise it
 * asks getInteractionsReport for the first page. Pulling up loads the next page under a second
 * tag. okCallBack tells the two apart by tag: the first-page reply replaces the list and adapter,
 * while a more-pages reply appends to it. currentPage holds the next page to ask for. onPause
 * reports the ids in read_msg as read, and onResume redraws the list.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.UseAnalysisAdapter;
import ai.bell.ubao.model.UseAnalysisModel;
import ai.bell.ubao.model.UseAnalysisModelBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UseAnalysisMsgActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These tags choose the branch taken in okCallBack and are the requests cancelled in
	 * onDestroy.
	 */
	private final String GET_INTERACTIONS_REPORT="get_interactions_report";//
	private final String GET_INTERACTIONS_REPORT_MORE="get_interactions_report_more";//

	
	private ListView listView;


	private XRefreshView refreshView;

	private UseAnalysisAdapter useAnalysisAdapter;
	private int pageSize = 10;// 每页个数
	/**
	 * Next page to request. After each successful reply it becomes the server's page + 1: page 1
	 * of 3 gives 2, and load-more stays enabled.
	 */
	private int currentPage = 1;// 当前页
	private List<UseAnalysisModel.Records> useAnalysis_list=new ArrayList<UseAnalysisModel.Records>();
	/**
	 * Each id is stored as both key and value, so the map works as a set and duplicate ids
	 * collapse into one entry.
	 */
	private Map<String,String> read_msg=new HashMap<String, String>();
	private RelativeLayout rl_nothing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView= this.getLayoutInflater().inflate(R.layout.activity_use_analysis_msg,null);
		RelativeLayout layout_body=(RelativeLayout)findViewById(R.id.rl_body);
		RelativeLayout.LayoutParams mLayoutParams=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		layout_body.addView(contentView,mLayoutParams);

		setTitle(getString(R.string.use_analysis_msg_title));
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		currentPage = 1;
		initView();
	}

	/**
	 * 控件调用
	 */
	private void initView() {

		rl_nothing=(RelativeLayout)findViewById(R.id.rl_nothing);

		refreshView = (XRefreshView)findViewById(R.id.custom_view);
		// Only pull-up load-more is enabled; onRefresh is empty, so pull-down would do nothing.
		refreshView.setPullRefreshEnable(false);
		refreshView.setPullLoadEnable(true);
		refreshView.setMoveHeadWhenDisablePullRefresh(true);
		refreshView.setAutoRefresh(false);
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener()
		{
			
			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}
			
			@Override
			public void onRefresh(boolean isPullDown) {

			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// Requests page currentPage, which the last successful reply already advanced.
				getInteractionsReport(GET_INTERACTIONS_REPORT_MORE);

			}
			
		});


		 listView= (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				
				Intent useAnalysis_intent = new Intent(UseAnalysisMsgActivity.this,UseAnalysisWebActivity.class);
				// 跳转至 用户分析页面
				if (useAnalysis_list != null && useAnalysis_list.size() > position)
				{
					useAnalysis_list.get(position).setRead("1");
					useAnalysis_intent.putExtra("notificationDate", useAnalysis_list.get(position).getNotificationDate());
				}
				
				useAnalysis_intent.putExtra("web_url", "http://backend.example/csc/page/user/stats/userStats.html");
				startActivity(useAnalysis_intent);
				rightToLeft();
		}
		});
		currentPage = 1;
		String udid= SharedPreferencesHelper.getUdId(this);
		// Without a stored device id, no request is sent and only the empty-state layout is
		// visible.
		if(TextUtils.isEmpty(udid))
		{
			rl_nothing.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
		}
		else
		{
			rl_nothing.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);

			getInteractionsReport(GET_INTERACTIONS_REPORT);
		}


	}

	public void back(View v) {
		this.finish();
	}

	public void addReadMsg(String id) {
		
		read_msg.put(id,id);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back:
			finish();
			leftToRight();
			break;
		}
	}
	
    private OkHttpUtils.OkCallBack okCallBack =new OkHttpUtils.OkCallBack()
    {
        @Override
        public void onBefore(Request request, Object tag)
        {

        }

        @Override
        public void onAfter(Object tag)
        {
			// onAfter runs for requests under any tag, but only a load-more request must stop the
			// footer's loading state.
			if(tag.equals(GET_INTERACTIONS_REPORT_MORE))
			{
				refreshView.stopLoadMore();
			}
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag)
        {

        }

        @Override
        public void onResponse(Object response, Object tag)
        {

        	// First page: the whole list and a new adapter replace whatever was shown.
        	if(tag.toString().equals(GET_INTERACTIONS_REPORT))
        	{

				if (response == null) return;
				UseAnalysisModelBean useAnalysisModelBean=JsonParseUtil.json2Object(response.toString(),UseAnalysisModelBean.class);
				if(useAnalysisModelBean != null)
				{

					if(useAnalysisModelBean.getErrorCode() == 0)
					{
						if(useAnalysisModelBean.getResult() != null)
						{

							useAnalysis_list=useAnalysisModelBean.getResult().getRecords();
							if(useAnalysis_list==null)
							{

								useAnalysis_list=new ArrayList<>();
							}
							useAnalysisAdapter = new UseAnalysisAdapter(UseAnalysisMsgActivity.this,useAnalysis_list);
							listView.setAdapter(useAnalysisAdapter);
							// Load-more is switched off on the last page. For example, pageCount 1
							// disables it straight after the first reply.
							if(useAnalysisModelBean.getResult().getCurrentPage()==useAnalysisModelBean.getResult().getPageCount())
							{
								refreshView.setPullLoadEnable(false);
							}else
							{
								refreshView.setPullLoadEnable(true);
							}
							currentPage=useAnalysisModelBean.getResult().getCurrentPage()+1;

							// An empty record list swaps the list for the empty-state layout.
							if(useAnalysis_list.size()==0)
							{
								rl_nothing.setVisibility(View.VISIBLE);
								refreshView.setVisibility(View.GONE);

							}else
							{
								rl_nothing.setVisibility(View.GONE);
								refreshView.setVisibility(View.VISIBLE);
							}


						}else
						{

							rl_nothing.setVisibility(View.VISIBLE);
							refreshView.setVisibility(View.GONE);

						}

					}else
					{
						// A nonzero errorCode only toasts the server message; the list and
						// currentPage stay unchanged.
						Toaster.showShortToast(UseAnalysisMsgActivity.this,useAnalysisModelBean.getMessage());
					}

				}else
				{
					Toaster.showShortToast(UseAnalysisMsgActivity.this,getString(R.string.request_error));

				}


        	}else if(tag.toString().equals(GET_INTERACTIONS_REPORT_MORE))
        	{

				if (response == null) return;
				UseAnalysisModelBean useAnalysisModelBean=JsonParseUtil.json2Object(response.toString(),UseAnalysisModelBean.class);
				if(useAnalysisModelBean != null)
				{

					if(useAnalysisModelBean.getErrorCode() == 0)
					{
						if(useAnalysisModelBean.getResult() != null)
						{

							// Appending: when records is null, nothing is added, but the page
							// counter still advances.
							List<UseAnalysisModel.Records> temp_useAnalysis_list=useAnalysisModelBean.getResult().getRecords();
							if(useAnalysis_list==null)
							{

								useAnalysis_list=new ArrayList<>();
							}

							if(temp_useAnalysis_list!=null)
							{
								useAnalysis_list.addAll(temp_useAnalysis_list);
							}

							// The adapter can still be null here if the first-page reply failed or
							// never arrived, so it is created on demand.
							if(useAnalysisAdapter==null)
							{
								useAnalysisAdapter = new UseAnalysisAdapter(UseAnalysisMsgActivity.this,useAnalysis_list);
								listView.setAdapter(useAnalysisAdapter);

							}else
							{
								useAnalysisAdapter.notifyDataSetChanged();
							}


							if(useAnalysisModelBean.getResult().getCurrentPage()==useAnalysisModelBean.getResult().getPageCount())
							{
								refreshView.setPullLoadEnable(false);
							}else
							{
								refreshView.setPullLoadEnable(true);
							}

							currentPage=useAnalysisModelBean.getResult().getCurrentPage()+1;

						}

					}else
					{
						Toaster.showShortToast(UseAnalysisMsgActivity.this,useAnalysisModelBean.getMessage());
					}

				}else
				{
					Toaster.showShortToast(UseAnalysisMsgActivity.this,getString(R.string.request_error));
				}


        	}
        }
    };
	@Override
	protected void receivedMsg(String message) {

	}



	/**
	 * Sends the stored udid, the app key, pageSize and currentPage. The tag passed in decides how
	 * okCallBack handles the reply.
	 */
	private void getInteractionsReport(String tag)
    {

        HttpUtils.getInteractionsReportList(SharedPreferencesHelper.getUdId(this),
				SharedPreferencesHelper.getDeviceAppkey(this),
                pageSize,
                currentPage,
                this,
                tag,

                okCallBack);
    }

	/**
	 * Gathers every key in read_msg into a list and sends it as read, using an empty tag that
	 * okCallBack matches to neither branch. It runs on every pause, even when the map is empty,
	 * and the map is never cleared, so the same ids are sent again each time.
	 */
	private void updateReadMsg()
	{

		List<String> ids = new ArrayList<String>();


		Set< Map.Entry<String, String >> set = read_msg. entrySet();

		Iterator<Map.Entry<String, String >> iterator = set. iterator();

		while ( iterator.hasNext()) {

			Map.Entry< String, String > entry = iterator. next();

			ids.add(entry.getKey().toString());

		}



		HttpUtils.updateInteractionsReportStatus(SharedPreferencesHelper.getUdId(this),
				SharedPreferencesHelper.getDeviceAppkey(this),
				true,
				ids,
				this,
				"",
				okCallBack);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		updateReadMsg();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only requests under the two page tags are cancelled; the read-status update, sent with
		// an empty tag, is not among them.
		OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT);
		OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT_MORE);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Redraws the rows on return, so changes made to records while away, such as the read flag
		// set on tap, appear.
		if(useAnalysisAdapter != null)
		{
			useAnalysisAdapter.notifyDataSetChanged();
		}
	}
	
}
