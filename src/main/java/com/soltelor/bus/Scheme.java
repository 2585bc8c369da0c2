/*
 * Turns the JSON route-search text handed over in the launching intent's "result" extra into one
 * list row per route. onCreate reads the extra into message and then calls getListData, which
 * parses that field into maps keyed "xuhao" (a circled-number label) and "name" (the route's
 * vehicle names joined by arrows). The private adapter binds those two keys to the seq and detail
 * views of each row. getListData takes no parameter and reads message, so message must be assigned
 * before it runs.
 */
package com.soltelor.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scheme extends Activity {

	private ListViewAdapter mAdapter;
	String message = null;
	List<HashMap<String, Object>> listData;
	ImageButton btn_back;
	EditText sousuojieguo;

	ListView schemeList;
	int mExpandedMenuPos = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tran_scheme); 
		sousuojieguo=(EditText)findViewById(R.id.sousuojieguo);
		
	
		Intent intent = getIntent();
		message = intent.getStringExtra("result"); 
		listData = getListData();
		schemeList = (ListView) findViewById(R.id.scheme_list);
		schemeList.setAdapter(mAdapter = new ListViewAdapter(this, listData));
	              
	}
	
    /**
     * Walks result.routes, reading only the first entry of each route's scheme array and only the
     * first object of each step array. A JSONException anywhere stops the walk and the maps added
     * before it are still returned, so a route that fails partway is dropped while earlier routes
     * stay; with no routes the list is empty.
     */
    public List<HashMap<String,Object>> getListData(){
    	List<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
    	
    try { 
        JSONObject jsonObject = new JSONObject(message); 
        JSONObject resultObject = jsonObject.getJSONObject("result"); 
        JSONArray routeArray  = resultObject.getJSONArray("routes");
        
        for (int i = 0; i < routeArray.length(); i++) {
            JSONObject routeObject = routeArray.getJSONObject(i);
            JSONArray schemeArray = routeObject.getJSONArray("scheme");
            JSONObject schemeObject = schemeArray.getJSONObject(0);
            JSONArray stepsArray = schemeObject.getJSONArray("steps"); 
            
    		HashMap<String,Object>temp=new HashMap<String, Object>();
    		String str = null;
    		// The label follows the route index: index 0 gets the first circled number, up to
    		// index 8; from the tenth route on str stays null and null is stored under "xuhao".
    		switch(i){
    		    case 0: str="①";break;
    		    case 1: str="②";break;
    		    case 2: str="③";break;
    		    case 3: str="④";break;
    		    case 4: str="⑤";break;
    		    case 5: str="⑥";break;
    		    case 6: str="⑦";break;
    		    case 7: str="⑧";break;
    		    case 8: str="⑨";break;
    	}
    		
    		temp.put("xuhao", str); 
    		
    		String name = "";
    		for (int j = 0; j < stepsArray.length(); j++) {
                JSONArray stepArray = stepsArray.getJSONArray(j);
                JSONObject stepObject = stepArray.getJSONObject(0);
                
                // read only to require the field; a missing one ends parsing
                stepObject.getString("stepInstruction");
                String type = stepObject.getString("type");
                
                
    			// Only steps of type "3" add a name; other types are read and skipped, so a route
    			// without any such step gets an empty name.
    			if("3".equals(type)){
    				JSONObject vehicleObject = stepObject.getJSONObject("vehicle");
                    String vehicle = vehicleObject.getString("name"); 
                    // Like stepInstruction above, these values are discarded, but each call still
                    // throws if its field is missing.
                    vehicleObject.getString("stop_num");
                    vehicleObject.getString("start_name");
                    vehicleObject.getString("end_name");

                    // The first vehicle starts the string and later ones are joined with an arrow,
                    // e.g. steps naming A then B give "A→B".
                    if(name ==""){
                    	name = vehicle;
                    }else{
                            name = name + "→" +vehicle;
                    }
    			}
    		}
           temp.put("name", name); 
    		list.add(temp);
    	}
    
          } catch (JSONException e) { 
          e.printStackTrace(); 
      } 
    	
    
		return list;
        
    }
    
    /**
     * Reads rows by position straight from the list passed in, which onCreate builds with
     * getListData.
     */
    private class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<HashMap<String, Object>> mListData;

		public ListViewAdapter(Context context,
				List<HashMap<String, Object>> listData) {
			mLayoutInflater = LayoutInflater.from(context);
			this.mListData = listData;
		}

		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			return mListData == null ? 0 : mListData.size();
		}

		public Object getItem(int position) {
			return mListData == null ? 0 : mListData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated row gets a new holder; a recycled convertView already
			// carries one in its tag, so the findViewById lookups run once per inflated row.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.tran_scheme_item, parent,false);
				convertView.setTag(new ViewHolder(convertView));
			}

			if (convertView != null
					&& convertView.getTag() instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.seq.setText((String) mListData.get(position).get("xuhao"));
		        holder.detail.setText((String) mListData.get(position).get("name"));
			}
			return convertView;
		}

		/**
		 * Caches the row's text views so getView can fill them without searching the layout again.
		 */
		private class ViewHolder {
			public View root;
			public TextView seq;
			public TextView detail;
			public TextView remark;

			public ViewHolder(View v) {
				root = v;
				seq = (TextView) v.findViewById(R.id.seq);
				detail = (TextView) v.findViewById(R.id.detail);
				remark = (TextView) v.findViewById(R.id.remark);
			}
		}

	}

}
