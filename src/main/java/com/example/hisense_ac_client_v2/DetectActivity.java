/*
 * Runs an air-conditioner self-check screen. Indoor and outdoor fault codes and four status flags
 * arrive as Intent extras. A background thread parses an error-code XML chosen by locale and
 * passes results to handler. Each what-0 message adds one ErrorLog to the list, and entries
 * matching code1 or code2 go into the shared ErrorInfor.errLists. A what-1 message gives the
 * verdict: either the no-fault panel, or FaultFaildActivity, whose GUZHANG result switches this
 * screen to the fault panel.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hisense_ac_client_v2.igrs.Contents;
import com.example.hisense_ac_client_v2.util.ErrorAdapter;
import com.example.hisense_ac_client_v2.util.ErrorInfor;
import com.example.hisense_ac_client_v2.util.ErrorLog;
import com.example.hisense_ac_client_v2.util.ErrorResultXML;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DetectActivity extends Activity {

	private ProgressBar pBar;
	private ListView lvErrorList;
	private ErrorAdapter adapter;

	private List<ErrorLog> logs;// 错误信息源
	private ErrorRunnable errRunabe;

	// 一级、二级子系统故障码
	private String codeValue1 = "";
	/**
	 * Names of the matched indoor and outdoor faults, passed to FaultFaildActivity as code3 and
	 * code4; empty until a match arrives.
	 */
	private String codeValue2 = "";
	private String code1, code2;

	private LinearLayout lintijian;// 检测
	private LinearLayout wuguzhang;// 检测无故障
	private LinearLayout guzhangle;// 检测有故障
	private Button chakan;

	private Thread thread;

	/**
	 * onCreate replaces these defaults with the Intent extras, which are null if the caller omits
	 * them.
	 */
	private String hsdefrost = "1";
	private String hspreventcoldair = "1";
	private String hsremoveresheat = "1";
	private String hsremoverescold = "1";
    public String language;
	private int i = 0;
	/**
	 * Set on the back key so that a later what-1 message does not open the fault screen after the
	 * user leaves.
	 */
	private boolean flag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// errLists is static state also read by FaultFaildActivity; clearing it keeps one check's
		// faults out of the next.
		ErrorInfor.getInstance();
		ErrorInfor.errLists.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    language = this.getResources().getConfiguration().locale.getCountry();
		// Only country "CN" gets the default layout; any other country gets the English one.
		// ErrorRunnable picks its XML by the same test.
		if (language.equalsIgnoreCase("CN")) {
			setContentView(R.layout.ac_detect);
		} else {
			setContentView(R.layout.ac_detect_en);
		}
		pBar = (ProgressBar) findViewById(R.id.ProgressBar02);
		lintijian = (LinearLayout) findViewById(R.id.tijian);
		wuguzhang = (LinearLayout) findViewById(R.id.wuguzhang);
		guzhangle = (LinearLayout) findViewById(R.id.guzhangle);
		// The handler calls equals on both codes, so the caller must supply both extras.
		code1 = getIntent().getStringExtra("faultcodeofindoor");
		code2 = getIntent().getStringExtra("faultcodeofoutdoor");
		hsdefrost = getIntent().getStringExtra("hsdefrost");
		hspreventcoldair = getIntent().getStringExtra("hspreventcoldair");
		hsremoveresheat = getIntent().getStringExtra("hsremoveresheat");
		hsremoverescold = getIntent().getStringExtra("hsremoverescold");
		chakan = (Button) findViewById(R.id.chakan);
		lvErrorList = (ListView) findViewById(R.id.lvErrorList);
		logs = new ArrayList<ErrorLog>();
		adapter = new ErrorAdapter(this, logs, code1, code2, hsdefrost,
				hspreventcoldair, hsremoveresheat, hsremoverescold);
		lvErrorList.setAdapter(adapter);
		chakan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DetectActivity.this,
						FaultFaildActivity.class);
				i.putExtra("code1", code1);
				i.putExtra("code2", code2);
				i.putExtra("code3", codeValue1);
				i.putExtra("code4", codeValue2);
				startActivityForResult(i, Contents.GUZHANG);
			}
		});
		errRunabe = new ErrorRunnable();
		new Thread(errRunabe).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removes any other queued messages with the same what before handling this one.
			handler.removeMessages(msg.what);
			switch (msg.what) {
			case 0:
				ErrorLog log = (ErrorLog) msg.obj;
				// Each entry adds 8, so five entries move the bar by 40.
				pBar.incrementProgressBy(8);
				adapter.addItem(log);
				adapter.notifyDataSetChanged();
				if(code1.equals(log.getCode())){
					codeValue1 = log.getName();
					ErrorInfor.getInstance();
					ErrorInfor.errLists.add(log);
				}else if(code2.equals(log.getCode())){
					codeValue2 = log.getName();
					ErrorInfor.getInstance();
					ErrorInfor.errLists.add(log);
				}
				lvErrorList.setSelection(lvErrorList.getBottom());
				break;
			case 1:
				// No fault is reported only when both codes are "0"; any other value, even in one
				// code, leads to the fault screen.
				if(code1.equals("0")&& code2.equals("0")){
				lintijian.setVisibility(View.GONE);
				wuguzhang.setVisibility(View.VISIBLE);
			}else{
				if (!flag){
				Intent i = new Intent(DetectActivity.this, FaultFaildActivity.class);
				i.putExtra("code1", code1);
				i.putExtra("code2", code2);
				i.putExtra("code3", codeValue1);
				i.putExtra("code4", codeValue2);
				startActivityForResult(i, Contents.GUZHANG);
				}
			}
				
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// FaultFaildActivity sets GUZHANG as soon as it is created, so leaving it by any route
		// shows the fault panel.
		if (resultCode == Contents.GUZHANG) {
			lintijian.setVisibility(View.GONE);
			guzhangle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回键
			handler.removeCallbacks(errRunabe);
			flag = true;
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ErrorRunnable implements Runnable {
		@Override
		public void run() {
			InputStream stream;
			Configuration config = DetectActivity.this.getResources().getConfiguration();
			String language = config.locale.getCountry();
			if (language.equalsIgnoreCase("CN")) {
				 stream = this.getClass().getClassLoader()
						.getResourceAsStream("errorcode.xml");
			}else{
				 stream = this.getClass().getClassLoader()
						.getResourceAsStream("en_errorcode.xml");
			}
			// If the resource is missing, parsing is skipped and the list stays empty.
			if (stream != null) {
				ErrorResultXML result = new ErrorResultXML();
				result.errorHandler(stream, DetectActivity.this.handler);
			}
		}
	}
}
