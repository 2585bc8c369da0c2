/*
 * Takes a start and an end name, resolves them through the map direction service and opens the
 * Scheme screen with the transit response. sousuo checks and URL-encodes the two inputs, puts a
 * driving-mode request in requestUrl and calls HttpURL, whose worker thread reads the driving
 * response and then sets up a transit request for HttpURL2. HttpURL2's thread posts the transit
 * body to handler, which starts Scheme, while prompts and failure texts go to handler1 as toasts.
 * The threads share requestUrl and urlConn, and HttpURLConnection_Get reads requestUrl on each
 * call, so each URL must be assigned before the call that uses it.
 */
package com.soltelor.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferActivity extends Activity {
	EditText et_from;
	EditText et_to;
	/**
	 * Trimmed, URL-encoded start name set by sousuo and reused by HttpURL for its type "2" transit
	 * request.
	 */
	String from_name_text;
	RelativeLayout linear;
	String to_name_text;
	String tran_time_text;
	JSONArray originArray;
	JSONArray destinationArray;
	JSONObject destinationObject;
	JSONObject originObject;
	String originName;
	String lngOrigin;
	String latOrigin;
	String destinationName;
	String lngDestination;
	String latDestination;
	String type;
	/**
	 * Replaced by each HttpURLConnection_Get call and read right after by the thread that made
	 * that call, so a later call from another thread overwrites it.
	 */
	HttpURLConnection urlConn = null;
	String requestUrl;
	String name;
	TextView tv_search;
	
	/**
	 * Created on the main thread along with the activity, so its messages are handled there; it
	 * receives the transit response body from HttpURL2's thread and hands it to Scheme under the
	 * "result" key that Scheme reads.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String m = msg.obj.toString();
			Intent intent = new Intent(TransferActivity.this,Scheme.class);
			intent.putExtra("result", m);
			startActivity(intent);
		}
	};
	/**
	 * Shows any text it receives as a short toast on the main thread; the worker threads send
	 * their status and failure texts here because they cannot show UI themselves.
	 */
	private Handler handler1 = new Handler() {

		public void handleMessage(Message msg) {
			String m = msg.obj.toString();
			Toast toast = Toast.makeText(getApplicationContext(), m,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		linear = (RelativeLayout) findViewById(R.id.rLmain);
		et_from = (EditText) findViewById(R.id.et_from);
		et_to = (EditText) findViewById(R.id.et_to);
		tv_search = (TextView) findViewById(R.id.tv_search);
		requestUrl ="http://api.map.baidu.com/direction/v1?mode=driving&origin=%E5%A4%96%E6%BB%A9&destination=%E4%B8%9C%E6%96%B9%E6%98%8E%E7%8F%A0&region=%E4%B8%8A%E6%B5%B7&output=json&mcode=FD:1B:C9:AA:58:B0:5A:2F:A8:AF:5B:47:72:B7:9A:8E:4C:BB:4B:36;com.sh.gj&ak=YOUR_BAIDU_AK"; 

	}

	/**
	 * Click handler for the search view. Trimming comes before encoding, so input of only spaces
	 * encodes to an empty string and gets the prompt, while " a b " becomes "a+b".
	 */
	public void sousuo(View v) {
		try {
			from_name_text = URLEncoder.encode(et_from.getText().toString()
					.trim(), "UTF-8");
			to_name_text = URLEncoder.encode(et_to.getText().toString().trim(),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}


        if(from_name_text.length() <1 || to_name_text.length() <1){
        	Message mg = Message.obtain();
			mg.obj = "请输入站点名称";
			handler1.sendMessage(mg);
        }else{
        	// A driving-mode query comes first; its response only decides how HttpURL builds the
        	// transit query, and the encoded region value is fixed.
        	requestUrl ="http://api.map.baidu.com/direction/v1?mode=driving&origin=" + from_name_text +"&destination=" +to_name_text +"&region=%E5%8C%97%E4%BA%AC&output=json&mcode=44:73:57:1F:17:B4:32:76:4A:A6:3F:75:7F:33:A9:12:55:E0:00:9E;com.soltelor.bus&ak=YOUR_BAIDU_AK"; 
        	HttpURL();
        	// This status toast is queued after the worker thread has started, so it can appear
        	// while the request is still running or after it.
        	Message mg = Message.obtain();
			mg.obj = "正在查询换乘信息......";
			handler1.sendMessage(mg);
        }
	}
	
	
	/**
	 * First stage. If the driving response has type "2", the same names go straight to a transit
	 * query. Otherwise the first candidate on each side is used. If "type" is absent, a side has
	 * no candidates or the lookup fails, a fixed text is shown as a toast instead.
	 */
	private void HttpURL() {
		// 开启一个新线程，在新线程里执行耗时的方法
		Thread thread = new Thread() {
			@Override
			public void run() {
				HttpURLConnection_Get();
				// Kept apart from urlConn, which HttpURL2's thread points at the transit request.
				HttpURLConnection conn = urlConn;
				try {
					InputStream in = conn.getInputStream();
					InputStreamReader isr = new InputStreamReader(in);
					BufferedReader br = new BufferedReader(isr);
					String inputLine = "";
					String resultData = "";
					// Each line is rejoined with "\n", which only adds whitespace that the JSON
					// parser ignores.
					while ((inputLine = br.readLine()) != null) {
						resultData += inputLine + "\n";
					}
					JSONObject JObj = new JSONObject(resultData);
					if(JObj.has("type")){
						type = JObj.getString("type");
						// result, origin and destination are required even on the type "2" path,
						// so if any is absent the flow lands in the catch and its toast.
						JSONObject resultObject = JObj.getJSONObject("result");
						JSONObject originResult = resultObject.getJSONObject("origin");
						JSONObject destinationResult = resultObject.getJSONObject("destination");
						if("2".equals(type)){
							requestUrl ="http://api.map.baidu.com/direction/v1?mode=transit&origin=" + from_name_text +"&destination=" +to_name_text +"&region=%E5%8C%97%E4%BA%AC&output=json&mcode=44:73:57:1F:17:B4:32:76:4A:A6:3F:75:7F:33:A9:12:55:E0:00:9E;com.soltelor.bus&ak=YOUR_BAIDU_AK";
							HttpURL2();
						}else if(originResult.has("content") && destinationResult.has("content")){
							originArray = originResult.getJSONArray("content");
							destinationArray = destinationResult.getJSONArray("content");
					        // Only index 0 of each content array is used; an empty array throws
					        // here and also ends in the catch's toast.
					        originObject = originArray.getJSONObject(0);
					        destinationObject = destinationArray.getJSONObject(0);
					        
					        JSONObject originObject_location = originObject.getJSONObject("location");
					        JSONObject destinationObject_location = destinationObject.getJSONObject("location");
					       
					        originName = originObject.getString("name");
					        lngOrigin = originObject_location.getString("lng");
					        latOrigin = originObject_location.getString("lat");
					        
					        destinationName = destinationObject.getString("name");
					        lngDestination = destinationObject_location.getString("lng");
					        latDestination = destinationObject_location.getString("lat");
					        
							
					        // Each end is sent as its encoded name, a "|" and then "lat,lng", e.g.
					        // a place at lat 39.9 and lng 116.4 becomes its encoded name followed
					        // by "|39.9,116.4".
					        requestUrl ="http://api.map.baidu.com/direction/v1?mode=transit&origin=" + URLEncoder.encode(originName, "UTF-8") + "|" + latOrigin +"," +lngOrigin +"&destination=" + URLEncoder.encode(destinationName, "UTF-8") + "|" + latDestination +","+lngDestination +"&&region=%E5%8C%97%E4%BA%AC&output=json&mcode=44:73:57:1F:17:B4:32:76:4A:A6:3F:75:7F:33:A9:12:55:E0:00:9E;com.soltelor.bus&ak=YOUR_BAIDU_AK"; 

							HttpURL2();
						}else{
							Message mg = Message.obtain();
							mg.obj = "没有获取到任何信息";
							handler1.sendMessage(mg);
						}
					}else{
						Message mg = Message.obtain();
						mg.obj = "没有获取到任何信息";
						handler1.sendMessage(mg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message mg = Message.obtain();
					mg.obj = "没有获取到任何信息";
					handler1.sendMessage(mg);
				} finally {
					// conn is the local copy, so this closes only the driving connection.
					if (conn != null) {
						conn.disconnect(); // 关闭连接
					}
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * Fetches whatever requestUrl holds when its thread calls HttpURLConnection_Get, so callers
	 * set requestUrl first. The whole body goes to handler unparsed, and Scheme does the parsing.
	 */
	public void HttpURL2() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection_Get();
				try {
					InputStream in = urlConn.getInputStream();
					InputStreamReader isr = new InputStreamReader(in);
					BufferedReader br = new BufferedReader(isr);
					String inputLine="";
					String resultData = "";
					while ((inputLine = br.readLine()) != null) {
						resultData += inputLine + "\n";
					}
	                Message mg = Message.obtain();
					mg.obj = resultData;
					handler.sendMessage(mg);
					
				} catch (Exception e) {
					e.printStackTrace();
					Message mg = Message.obtain();
					mg.obj = "没有获取到任何信息";
					handler1.sendMessage(mg);
				} finally {
					if (urlConn != null) {
						urlConn.disconnect(); // 关闭连接
					}
				}
			}
		}.start();
	}
	
	/**
	 * Configures a GET connection with fixed Referer and User-Agent headers and stores it in
	 * urlConn; the request itself is made when a caller reads getInputStream. A malformed URL only
	 * prints a stack trace and leaves urlConn as it was.
	 */
	private void HttpURLConnection_Get() {
		try {
			URL url1 = new URL(requestUrl);
			urlConn = (HttpURLConnection) url1.openConnection();
			// Both timeouts are in milliseconds, so 3000000 ms is 3000 seconds, or 50 minutes.
			urlConn.setConnectTimeout(3000000); //连接超时的时间
			urlConn.setReadTimeout(3000000); //读取数据超时的时间
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);

			// 设置请求方法为GET
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Referer","http://apps.eshimin.com/traffic/pages/gjc/bus.jsp"); 
			urlConn.setRequestProperty("User-Agent",
					                   "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");
			urlConn.disconnect(); //关闭连接  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Bottom-bar click handler: the clicked view is matched by identity against the two buttons to
	 * open MainActivity or MoreActivity, and any other view does nothing.
	 */
	public void fangfa(View v) {// onclick
		if (v == findViewById(R.id.radio_home)) {
			Intent intent = new Intent(TransferActivity.this, MainActivity.class);
			startActivity(intent);
		} else if (v == findViewById(R.id.radio_mine)) {
			Intent intent = new Intent(TransferActivity.this, MoreActivity.class);
			startActivity(intent);
		}

	}
  
	/**
	 * This onResume report to the analytics agent is paired with the onPause call below so that
	 * session time is measured; both calls need to stay in these lifecycle callbacks.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	} 

}
