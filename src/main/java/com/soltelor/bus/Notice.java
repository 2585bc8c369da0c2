/*
 * Shows a fixed list of three notices, each with its date. getListData builds one map per notice
 * with "notice" and "date" keys. ListViewAdapter binds these maps to recycled notice_item rows
 * through a cached ViewHolder. Nothing is loaded from the network or the database.
 */
package com.soltelor.bus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Notice extends Activity{
	List<HashMap<String, Object>> listData;
	private ListViewAdapter mAdapter;
	ImageButton btn_back;
	ListView noticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		listData = getListData();
		noticeList = (ListView)findViewById(R.id.ls_notice);
		noticeList.setAdapter(mAdapter = new ListViewAdapter(this,listData));
	}

	public List<HashMap<String, Object>> getListData() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		// The first three entries are notice texts and the last three are their dates, so entry i
		// pairs with entry i+3.
		String[] bArray={"iOS版新增出行路径规划功能,地图是离线数据","新增24条巴士公交实时公交查询线路","新增54条浦东公交实时公交查询线路",
				"2015-03-25","2014-12-29","2014-12-29"};
        // The bound of 3 must equal half of bArray's length, or the i+3 lookup runs past the end
        // of the array.
        for (int i = 0; i < 3; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("notice", bArray[i]);
            hashMap.put("date", bArray[i+3]);
            data.add(hashMap);
        }
        return data;
    }
    /**
     * Keeps its own reference to the data list, unlike the adapter on the main screen, which
     * shares the activity field.
     */
    class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<HashMap<String, Object>> mListData;

		public ListViewAdapter(Context context,
				List<HashMap<String, Object>> data) {
			mLayoutInflater = LayoutInflater.from(context);
			mListData = data;
		}

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData == null ? 0 : mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row only when none is recycled and stores its looked-up child views as
			// the tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.notice_item,
						parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}
			if (convertView != null) {
				if (convertView.getTag() instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) convertView.getTag();
					// holder.context is the notice TextView, not an Android Context.
					holder.context.setText((String) mListData.get(position)
							.get("notice"));
					holder.date.setText((String) mListData.get(position)
							.get("date"));
				}
			}
			return convertView;			
		}

		private class ViewHolder {
			public TextView context;
			public TextView date;
			public View root;

			public ViewHolder(View viewRoot) {
				root = viewRoot;
				context = (TextView) viewRoot.findViewById(R.id.notic_context);
				date = (TextView) viewRoot.findViewById(R.id.notic_date);
			}
		}
		}
}
