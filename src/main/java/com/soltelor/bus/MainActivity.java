/*
 * Runs a bus-line search screen backed by a local SQLite database that DBHelper prepares. An
 * auto-complete box offers every row of the buslines table, and a list shows the rows of
 * line_collection. Picking a suggestion or tapping a list row fills the shared six-slot array al
 * with one line's fields and counts its stations. sendMessage then passes these values to
 * LineDetailActivity as string extras. Each database read opens a readable database into the
 * shared db field and closes it in a finally block. onCreate calls createDataBase before
 * getListData and getLineString read any table.
 */
package com.soltelor.bus;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity{
	public AutoCompleteTextView act_searchInputBox=null; //查找输入框 拥有自动提示功能的EditText
	EditText textview1=null;

	String u=null;
	String resultData=null;
	String re="";
	boolean isPost = true;
	String line_name=null;
	String message=null;

	private ArrayAdapter<String> arrayAdapter;
	DBHelper helper;
	SQLiteDatabase db = null;
	RelativeLayout linear;
	Context context;
	HttpURLConnection urlConn = null;
	String cookie = "";
	String line_id;
	/**
	 * Both selection paths store a line here in the same layout: 0 id, 1 direction_name, 2
	 * station_list, 3 direction_id, 4 line_number, 5 line_time. sendMessage reads it in that
	 * layout.
	 */
	String[] al = new String[6];
	String start_earlytime;
	String start_stop;
	String end_latetime;
	String end_stop;
	/**
	 * Number of stations counted from al[2]; it is sent to the detail screen as a string.
	 */
	int station;
	TextView text1;

	LinearLayout llmain;
	ListView mList;
	List<HashMap<String, Object>> mListData;
	List<HashMap<String, Object>> ListData;
	private ListViewAdapter mAdapter;
	private int mExpandedMenuPos = -1;
	/**
	 * Id of the tapped saved line; getLineString(1) uses it as its query parameter.
	 */
	String busline_id = "";
	/**
	 * 1 when the chosen line has a row in line_collection, otherwise 0; it is sent as the
	 * "collectiontag" extra.
	 */
	int collectiontag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this.getApplicationContext();
		helper = new DBHelper(context);
		// An IOException here is only printed, and the queries below still run against the
		// database.
		try {
			helper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//获取数据
		ListData = getListData();
		//获取Listview对象
		mList = (ListView) findViewById(R.id.lv_recent_inquire);
		//设置自定义Adapter
		mList.setAdapter(mAdapter = new ListViewAdapter(this, ListData));
		//ListView点击事件
		mList.setOnItemClickListener(new OnListItemClickListenser());


		u = "http://www.bjbus.com/RTBus/app/c.html?op=s&openid=YOUR_OPENID";



		// Each suggestion is one buslines row whose six fields are joined by newlines, so matching
		// runs over that whole multi-line text.
		String[] books = getLineString(0);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.auto_dropdown_item_line, books);
		text1 = (TextView) findViewById(R.id.text1);
		// 将新的适配器赋值给AutoCompleteTextView对象
		act_searchInputBox = (AutoCompleteTextView) findViewById(R.id.act_searchInputBox);
		act_searchInputBox.setAdapter(arrayAdapter);
		act_searchInputBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Strips spaces as they are typed; for example "1 2" splits into ["1","2"] and is
				// replaced by "12". The replacement fires this callback again, but with no space
				// left it does nothing, so the loop ends.
				if (s.toString().contains(" ")) {
					String[] str = s.toString().split(" ");
					String str1 = "";
					for (int i = 0; i < str.length; i++) {
						str1 += str[i];
					}
					act_searchInputBox.setText(str1);

					act_searchInputBox.setSelection(start);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		act_searchInputBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Toast.makeText(getApplicationContext(), "正在查询......", Toast.LENGTH_SHORT).show();
				// After a pick, the box holds the chosen suggestion's full six-line text. It is
				// read here and then the box is cleared.
				String stal= act_searchInputBox.getText().toString();
				Log.i("anto的值是", stal);
				act_searchInputBox.setText("");
				// '.' does not match a newline, so each group captures exactly one line of the
				// suggestion. The groups map in the order line_number, direction_name,
				// station_list, direction_id, id, line_time. If nothing matches, al keeps whatever
				// it held before.
				Pattern p = Pattern.compile("(.*)\\n(.*)\\n(.*)\\n(.*)\\n(.*)\\n(.*)");
				Matcher m = p.matcher(stal);

				while (m.find()) {

					al[0] = m.group(5);
					al[1] = m.group(2);
					al[2] = m.group(3);
					al[3] = m.group(4);
					al[4] = m.group(1);
					al[5] = m.group(6);
				}

				// Each match needs a literal dot, then takes the following run of CJK characters
				// as a station name. For example "1.甲站2.乙站" gives two finds, so station becomes 2.
				Pattern p2 = Pattern.compile("[0-9]{0,}\\.(.*?)([\\u4e00-\\u9fa5]{0,})");

				Matcher m2 = p2.matcher(al[2]);

				ArrayList<String> result2 = new ArrayList<String>();
				while (m2.find()) {

					result2.add(m2.group(2));
				}
				station = result2.size();
				collectiontag = 0;
				// Sets collectiontag by checking whether the line id in al[0] already has a row in
				// line_collection.
				try {
					db = helper.getReadableDatabase();
					Cursor cursor = db.rawQuery(
							"select * from line_collection where id = ?",
							new String[] { al[0] });
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						collectiontag = 1;
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null)
						db.close();
				}
				sendMessage(null);
			}
		});
		// Selecting all text on focus lets the next tap replace the previous query instead of
		// appending to it.
		act_searchInputBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act_searchInputBox.setSelectAllOnFocus(true);
			}
		});
		act_searchInputBox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				act_searchInputBox.setSelectAllOnFocus(true);
				// Returning false leaves the touch to the view's normal handling, so focus and the
				// dropdown still work.
				return false;
			}
		});

		llmain = (LinearLayout) findViewById(R.id.ll_main);
		// A tap on the root layout moves focus off the search box and hides the soft keyboard. It
		// returns false so that other handling of the touch still runs.
		llmain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				llmain.setFocusable(true);
				llmain.setFocusableInTouchMode(true);
				llmain.requestFocus();
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}

	//首页 收藏的公交线路列表
	public List<HashMap<String, Object>> getListData() {
		//存放数据
		List<HashMap<String, Object>> Data = new ArrayList<HashMap<String, Object>>();
		try {
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from line_collection",
				null);
		while(cursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			String line_number = cursor.getString(cursor
					.getColumnIndex("line_number"));
			String direction_name = cursor.getString(cursor
					.getColumnIndex("direction_name"));
			String station_name = cursor.getString(cursor
					.getColumnIndex("station_name"));
			String line_time = cursor.getString(cursor
					.getColumnIndex("line_time"));
			String id = cursor.getString(cursor
					.getColumnIndex("id"));
			// Builds the two display strings; for example line_number "300" with direction_name
			// "A-B" shows as "300(A-B)".
			hashMap.put("tv_line_name", line_number+"("+direction_name+")");
			hashMap.put("tv_line_time", station_name+" "+line_time);
			// The row id is kept so a tap on the row can look up the full line in buslines.
			hashMap.put("id", id);
			Data.add(hashMap);
		}
		cursor.close();
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (db != null)
			db.close();
	}
		// If the query fails, the list is returned empty or partly filled.
		return Data;
	}

	// 其中i有两种值,分别为0,1;为0时获取输入框提示信息,为1时提供路线详情信息
	public String[] getLineString(int i) {

		String[] string = new String[6];
		List<String> ls = new ArrayList<String>();
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = null;
			// Mode 0 joins each row in the order the regex in the suggestion click handler
			// expects.
			if (i == 0) {
				cursor = db.rawQuery("select * from buslines", null);
				Log.i("", cursor.toString());
				while (cursor.moveToNext()) {

					string[0] = cursor.getString(cursor
							.getColumnIndex("station_list"));
					string[1] = cursor.getString(cursor
							.getColumnIndex("direction_id"));
					string[2] = cursor.getString(cursor
							.getColumnIndex("line_number"));
					string[3] = cursor.getString(cursor
							.getColumnIndex("line_time"));
					string[4] = cursor.getString(cursor
							.getColumnIndex("direction_name"));
					string[5] = cursor.getString(cursor
							.getColumnIndex("id"));

					// *************下面是处理查询字符串输出的******************/
					String st_item = string[2] + "\n" + string[4] + "\n"
							+ string[0] + "\n" + string[1] + "\n" + string[5]
							+ "\n" + string[3];
					// 这是因为我要返回多行字符串,所以利用List先来存放数据,在转化为String[]
					ls.add(st_item);
				}
			} else if (i == 1) {
				// Mode 1 reads the row whose id is busline_id straight into al. If no row matches,
				// the reads throw, the exception is printed and al keeps its earlier values.
				cursor = db.rawQuery("select * from buslines where id = ?",new String[] { busline_id });
				Log.i("xxx", "到这啦啊！");
				cursor.moveToFirst();
				if (cursor != null) {
					al[0] = cursor.getString(cursor.getColumnIndex("id"));
					al[1] = cursor.getString(cursor
							.getColumnIndex("direction_name"));
					al[2] = cursor.getString(cursor
							.getColumnIndex("station_list"));
					al[3] = cursor.getString(cursor
							.getColumnIndex("direction_id"));
					al[4] = cursor.getString(cursor
							.getColumnIndex("line_number"));
					al[5] = cursor.getString(cursor.getColumnIndex("line_time"));
					Log.i("xxx", al[5]);
				}


			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		// Mode 0 returns an array sized to the number of rows read; any other mode returns the
		// shared al array itself.
		if (i == 0) {
			String[] book = new String[ls.size()];
			ls.toArray(book);
			return book;
		} else {
			return al;
		}
	}

	public void fangfa(View view) {
		// Finds the clicked tab by comparing the view with each tab view by identity.
		if (view == findViewById(R.id.radio_transfer)) {
			Intent intent = new Intent(this, TransferActivity.class);
			startActivity(intent);
		} else if (view == findViewById(R.id.radio_mine)) {
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Every slot of al must be set before this runs. collectiontag and station are turned into
	 * strings, so the detail screen receives only string extras.
	 */
	public void sendMessage(View view) {
		Intent intent = new Intent(this, LineDetailActivity.class);
		intent.putExtra("station_list", al[2].toString());
		intent.putExtra("direction_name", al[1].toString());
		intent.putExtra("line_time", al[5].toString());
		intent.putExtra("direction_id", al[3].toString());
		intent.putExtra("line_number", al[4].toString());
		intent.putExtra("line_id", al[0].toString());
		intent.putExtra("collectiontag", String.valueOf(collectiontag));
		intent.putExtra("station",String.valueOf(station));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * listview的点击事件
	 */
	private class OnListItemClickListenser implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// mListData is the same list that was given to ListViewAdapter, so the position
			// indexes the tapped saved line.
			busline_id = (String) mListData.get(position).get("id");
			// Rows in this list come from line_collection, so the line is already saved.
			collectiontag = 1;
			al = getLineString(1);
			Log.i("xxxxxxxxxx","to here");
			// Counts stations the same way as the suggestion path, so both paths send the same
			// station extra.
			Pattern p2 = Pattern.compile("[0-9]{0,}\\.(.*?)([\\u4e00-\\u9fa5]{0,})");

			Matcher m2 = p2.matcher(al[2]);

			ArrayList<String> result2 = new ArrayList<String>();
			while (m2.find()) {

				result2.add(m2.group(2));
			}
			station = result2.size();
			sendMessage(null);
		}

	}

	/**
	 * ListView的Adapter
	 */
	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public ListViewAdapter(Context context,
							   List<HashMap<String, Object>> data) {
			mLayoutInflater = LayoutInflater.from(context);
			// Writes the activity's mListData field, which the row click listener also reads.
			mListData = data;
		}

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns 0 instead of a row when there is no data.
			return mListData == null ? 0 : mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view and caches its child views in a
			// ViewHolder tag. Reused rows are then refilled from the row map at this position.
			if (convertView == null) {

				convertView = mLayoutInflater.inflate(R.layout.activity_detail_item,
						parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}
			if (convertView != null) {
				if (convertView.getTag() instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) convertView.getTag();
					holder.tv_line_name.setText((String) mListData.get(position)
							.get("tv_line_name"));
					holder.tv_line_time.setText((String) mListData.get(position)
							.get("tv_line_time"));
				}
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_line_name;
			public TextView tv_line_time;
			public ImageView iv_singleline_delete;
			public View root;
			public ViewHolder(View viewRoot) {
				root = viewRoot;
				tv_line_name = (TextView) viewRoot
						.findViewById(R.id.tv_line_name);
				tv_line_time = (TextView) viewRoot
						.findViewById(R.id.tv_line_time);
				iv_singleline_delete = (ImageView) viewRoot
						.findViewById(R.id.iv_singleline_delete);

			}
		}
	}
}
