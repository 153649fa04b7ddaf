/*
 * Lets the user pick a date on a calendar for playback and hands the chosen time back to the
 * calling screen. onCreate reads the event list ("list") and category from the intent, sets the
 * layout, then initView fills the calendar and wires the title-bar save button. Each calendar
 * click overwrites selectedTime, and saveAndFinish returns that value under "time" with RESULT_OK,
 * or RESULT_CANCELED when no date was clicked.
 */
package com.tutk.vsaas.cloud.activity.liveview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.obj.EventInfo;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;
import com.tutk.vsaas.cloud.view.ContractCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/*
 * 选择时间进行回看
 */
public class VsaasSearchDateActivity extends BaseActivity{

	/**
	 * Events parceled by the caller under "list"; passed to the calendar together with category.
	 */
	private ArrayList<EventInfo> eventInfos;
	private int category;
	private ContractCalendarView calendarView;
	/**
	 * Milliseconds from the calendar's latest click; stays 0 until a date is clicked, and
	 * saveAndFinish reads 0 as no choice.
	 */
	private long selectedTime;

	private void initView() {
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText(getString(R.string.vsaas_txt_save));
		getRightButton().setTextColor(getResources().getColor(R.color.white));
		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAndFinish();
			}
		});
		
		calendarView = (ContractCalendarView) findViewById(R.id.calendarView);
		calendarView.setEventInfoList(eventInfos,category);
		calendarView.setOnDateClickListener(new ContractCalendarView.OnDateClickListener() {
			
			@Override
			public void onClick(long time) {
				// The formatter only builds the log text; the raw long is what gets stored.
				VsaasLogUtils.logI(TAG, "onClick: time == "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
				selectedTime = time;
			}
		});
		
		getBar_text().setText(getString(R.string.vsaas_dialog_SearchDate));
	}

	// 退出并返回值
	private void saveAndFinish(){
		// Zero means no date was clicked, so the caller gets RESULT_CANCELED with no data.
		if(selectedTime == 0){
			setResult(RESULT_CANCELED);// 设置resultCode
			finish();
		}else{
			Intent intent = new Intent();
			Bundle b = new Bundle();
			// The caller reads the picked time from key "time".
			b.putLong("time", selectedTime);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		eventInfos = extras.getParcelableArrayList("list");
		category = getIntent().getIntExtra("category", 0);
		// The layout must be set before initView, which looks up calendarView by id.
		setContentView(R.layout.vsaas_activity_search_date);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
