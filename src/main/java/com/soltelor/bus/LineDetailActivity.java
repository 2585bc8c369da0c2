/*
 * Builds the station list for one line direction from the station_list extra, draws it in a
 * BusLineView, and lets the user add or remove the line in a local SQLite table. Network work runs
 * on background threads: HttpURL requests a first page only to read its cookie, then calls
 * HttpURL3, which sends that cookie with a detail request and parses bus offsets and an info text
 * out of the response. Results come back to the UI thread through handler1 (text) and handler2
 * (station list). The threads share the fields urlConn, u, cookie, item_name and result2, and a
 * station click reruns HttpURL3.
 */
package com.soltelor.bus;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.busline.widget.BusLineView;
import com.soltelor.busline.widget.model.BusLineItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

//线路查询界面

/**
 * Shows the stations of one line direction and the live bus markers along it. The intent extra
 * collectiontag must be present, because it is dereferenced in onCreate.
 */
public class LineDetailActivity extends AppCompatActivity implements BusLineView.OnBusStationClickListener {

    BusLineView Blview;
    /**
     * Holds the connection set up most recently by HttpURLConnection_Get or
     * HttpURLConnection_Get3; each worker thread reads it right after its own setup call.
     */
    HttpURLConnection urlConn = null;
    String message;
    /**
     * Filled from the Set-Cookie headers of the first response and sent as the Cookie header of
     * every detail request, so it stays empty until HttpURL has succeeded once.
     */
    String cookie = "";//需要到的cookie
    String[] al = null;
    /**
     * URL of the next request: onCreate sets the first page, and HttpURL3 overwrites it with the
     * detail URL before its thread calls HttpURLConnection_Get3.
     */
    String u = null;

    /**
     * Stays empty until a station is clicked; HttpURL3 treats empty as "mark the last station
     * current", and the collection insert stores it as station_name.
     */
    String item_name = "";//保存查询详情时候点击时候的item的名字
    boolean isPost = true;

    /**
     * Keeps the last extracted info text; if a later response has no matching div, the previous
     * text is sent again.
     */
    String p3str = "";
    String gj_vcontent = "";
/////////////////////////
    String line_number;
    String line_time;
    String direction_id;
    String direction_name;
    String line_id;
   String collectiontag;
    /**
     * Joined to direction_id with a "|" in the detail URL and stored as stationid when the line is
     * collected.
     */
    String station = "0";
    DBHelper dbhelper;
    Context context;
/**
 * Opened on each collection click and closed in that click's finally block.
 */
SQLiteDatabase db = null;
    //控件申明
    TextView tv_top_text_title;
    TextView tv_direction_name;
    TextView tv_line_time;
    TextView tv_zan_dian_tip;
    ImageView collection_btn;
 /**
  * Rebuilt by each detail response on the worker thread and handed to handler2; it is not touched
  * on the UI thread.
  */
 ArrayList<BusLineItem> list1;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * setting the TextView is allowed.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            String mStr = msg.obj.toString();
            tv_zan_dian_tip.setText(mStr);
        }
    };


    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast holds because list1 is the only object sent through handler2.
            ArrayList<BusLineItem> list2 = (ArrayList<BusLineItem>) msg.obj;

            // Replaces the drawn stations with the new list, including bus offsets and the
            // current-position flag.
            Blview.setBusLineData(list2);
            Blview.invalidate();//刷新视图

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_detail);

        //获取上下文
        context = this.getApplicationContext();
        //创建自己的数据库
        dbhelper = new DBHelper(context);

        //关联控件
        tv_top_text_title= (TextView)findViewById(R.id.top_text_title);
        tv_direction_name = (TextView)findViewById(R.id.direction_name);
        tv_line_time=(TextView) findViewById(R.id.line_time);
        tv_zan_dian_tip=(TextView) findViewById(R.id.zan_dian_tip);
        collection_btn = (ImageView)findViewById(R.id.collection_btn);
               // First page; its body is ignored and only its Set-Cookie headers are used.
               u = "http://www.bjbus.com/RTBus/app/c.html?op=s&openid=YOUR_OPENID";


        Intent intent = getIntent();
        //接收返回的结果

        message = intent.getStringExtra("station_list");
        // Resets the field; HttpURL3 reads the response into its own local variable of the same
        // name.
        http_message = "";

       //把要用到的数据
        direction_name=intent.getStringExtra("direction_name");
        line_time=intent.getStringExtra("line_time");
        direction_id = intent.getStringExtra("direction_id");
        line_number =intent.getStringExtra("line_number");
        line_id=intent.getStringExtra("line_id");
        collectiontag=intent.getStringExtra("collectiontag");
        Log.i("coll",collectiontag);
        // Becomes part of the detail request URL.
        station = intent.getStringExtra("station");


       //title,directionname等控件显示数据

        tv_top_text_title.setText(direction_name);
        tv_direction_name.setText(direction_name);
        tv_line_time.setText(line_time);

       //判断是否为收藏过

       if (collectiontag.equals("1")){
           collection_btn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_pass));
           Log.i("似乎没什么问题啊","为什么呢");
       }else{
           Log.i("collectiontag出错了",collectiontag);
       }

        // Picks "number.name" tokens out of station_list. Group 2 is the name, made of letters,
        // digits or CJK characters, and ends where the next "number." begins. For example,
        // "1.A2.B" gives ["A","B"]. Both parts may be empty, so any lone dot also adds an empty name.
        Pattern p2 = Pattern.compile("([0-9]{0,})\\.([A-Za-z0-9\\u4e00-\\u9fa5]{0,}?)(?=[0-9]+\\.|$)");

        Matcher m2 = p2.matcher(message);


        // Kept in a field because HttpURL3 rebuilds the station items from these same names.
        result2 = new ArrayList<String>();
        while (m2.find()) {
            result2.add(m2.group(2));
        }
        ArrayList<BusLineItem> list = new ArrayList<BusLineItem>();
        for (int o = 0; o < result2.size(); o++) {
            BusLineItem item = new BusLineItem();
            item.name = result2.get(o);
            // The last station starts as the current one, e.g. with 3 names the item at index 2
            // gets isCurrentPosition.
            if (o == result2.size() - 1) {
                item.isCurrentPosition = true;
            }
            list.add(item);
        }


        li=list;


        Blview = (BusLineView) findViewById(R.id.bus_line);
        Blview.setBusLineData(li);
        Blview.setOnBusStationClickListener(this);

        // Starts the cookie-then-detail chain; the stations drawn above stay on screen until
        // handler2 replaces them.
        HttpURL();

        collection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the shown drawable with the normal icon: if they match the line is not
                // collected yet, so this click inserts; otherwise it deletes.
                if(collection_btn.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.mipmap.icon_collection_normal).getConstantState())){
                    //未被收藏，现在增加收藏，同时向数据库插入收藏信息
                    collection_btn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_pass));
                    try{
                        db = dbhelper.getWritableDatabase();
                        //SQL语句插入数据库（增加表中的数据）
                        db.execSQL("INSERT INTO line_collection(id, line_number,line_time,direction_id,direction_name,stationid,station_name) values(?,?,?,?,?,?,?)",
                                new String[]{line_id,line_number,line_time,direction_id,direction_name,station,item_name});

                        Log.i("没有报错哦","haha");
                    }catch(Exception e){
                        Log.i("insert错误信息",e.toString());
                    }finally {
                        db.close();
                    }
                    Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT).show();
                }else{
                    //已被收藏，现在取消收藏，同时删除数据库中对应的收藏
                    collection_btn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_collection_normal));
                    try{
                        db = dbhelper.getWritableDatabase();
                        //SQL语句数据库delete删除指定id的收藏
                        db.delete("line_collection", "id=?", new String[]{line_id});
                        Log.i("删除没有报错哦","haha");
                    }catch(Exception e){
                        Log.i("delete错误信息",e.toString());
                    }finally {
                        db.close();
                    }
                    Toast.makeText(getApplicationContext(), "已取消收藏！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    List<BusLineItem> li;
    @Override
    public void onBusStationClick(View view, BusLineItem item) {
        item_name = item.name;//保存点击的item的名字
        HttpURL3();//封装成方法
    }

    /**
     * Builds a fixed list of 23 sample stations, with the third one marked current and some items
     * left without trafficState.
     */
    private List<BusLineItem> initData() {
        ArrayList<BusLineItem> list = new ArrayList<BusLineItem>();
        BusLineItem item = new BusLineItem();
        item.name = "紫薇阁";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "景蜜村";
        item.trafficState = initRoadState();
        list.add(item);

        item = new BusLineItem();
        item.name = "福田外语学校东";
        item.trafficState = initRoadState();
        item.isCurrentPosition = true;
        list.add(item);

        item = new BusLineItem();
        item.name = "景田沃尔玛";
        item.trafficState = initRoadState();
        list.add(item);

        item = new BusLineItem();
        item.name = "特发小区";
        item.trafficState = initRoadState();
        list.add(item);

        item = new BusLineItem();
        item.name = "枫丹雅苑";
        list.add(item);

        item = new BusLineItem();
        item.name = "市委党校";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "香蜜红荔立交";
        list.add(item);

        item = new BusLineItem();
        item.name = "景蜜村";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "天安数码城";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "上沙村";
        list.add(item);

        item = new BusLineItem();
        item.name = "沙嘴路口";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "新洲中学";
        list.add(item);

        item = new BusLineItem();
        item.name = "新洲三街";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "新洲村";
        list.add(item);


        item = new BusLineItem();
        item.name = "众孚小学";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "石厦学校";
        list.add(item);

        item = new BusLineItem();
        item.name = "福田区委";
        item.trafficState = initRoadState();
        list.add(item);

        item = new BusLineItem();
        item.name = "皇岗村";
        list.add(item);

        item = new BusLineItem();
        item.name = "福田保健院";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "福民地铁站";
        list.add(item);

        item = new BusLineItem();
        item.name = "福强路口";
        item.trafficState = initRoadState();
        list.add(item);


        item = new BusLineItem();
        item.name = "福田口岸总站";
        list.add(item);


        return list;
    }

    //查看路度状况
    private BusLineItem.RoadState[] initRoadState() {
        BusLineItem.RoadState[] rss = new BusLineItem.RoadState[5];
        BusLineItem.RoadState rs = new BusLineItem.RoadState();
        rs.idx = 0;
        rs.start = 0F;
        rs.ratio = 0.1F;
        rs.state = BusLineItem.RoadState.ROAD_BUSY;
        rss[0] = rs;

        rs = new BusLineItem.RoadState();
        rs.idx = 1;
        rs.start = 0.1F;
        rs.ratio = 0.2F;
        rs.state = BusLineItem.RoadState.ROAD_NORMAL;
        rss[1] = rs;

        rs = new BusLineItem.RoadState();
        rs.idx = 2;
        rs.start = 0.3F;
        rs.ratio = 0.2F;
        rs.state = BusLineItem.RoadState.ROAD_BLOCK;
        rss[2] = rs;

        rs = new BusLineItem.RoadState();
        rs.idx = 3;
        rs.start = 0.5F;
        rs.ratio = 0.3F;
        rs.state = BusLineItem.RoadState.ROAD_BUSY;
        rss[3] = rs;

        rs = new BusLineItem.RoadState();
        rs.idx = 4;
        rs.start = 0.8F;
        rs.ratio = 0.2F;
        rs.state = BusLineItem.RoadState.ROAD_BLOCK;
        rss[4] = rs;

        return rss;
    }


    /**
     * Written in onCreate on the main thread and read later by the HttpURL3 worker threads.
     */
    List<String> result2;
    String http_message;

    /**
     * Runs on a new thread because Android does not allow network calls on the main thread.
     */
    private void HttpURL() {
        new Thread() {

            @Override
            public void run() {
                //利用线程。
                //调用完HttpURLConnection_Get，连接
                HttpURLConnection_Get();
                // Kept apart from urlConn, which HttpURL3's thread points at the detail request.
                HttpURLConnection conn = urlConn;
                try {
                    // Getting the input stream makes the connection fetch the response, so a
                    // failed request throws here and skips the cookie step.
                    InputStream is = conn.getInputStream();

                    int response_code = conn.getResponseCode();//获取返回值
                    // The cookie is read and the detail request started only on HTTP 200; any
                    // other code ends the thread with nothing shown.
                    if (response_code == 200) {
                        String cookieskey = "Set-Cookie";
                        //从连接中获取Headers
                        Map<String, List<String>> maps = conn.getHeaderFields();
                        // If the response has no Set-Cookie header, get returns null, the iterator
                        // call throws, the catch logs it and HttpURL3 is never reached.
                        List<String> coolist = maps.get(cookieskey);
                        Iterator<String> it = coolist.iterator();//遍历整个List中的元素并输出
                        StringBuffer sbu = new StringBuffer();

                        while (it.hasNext()) {
                            sbu.append(it.next());
                        }
                        cookie = sbu.toString();

                        //在httpurl（）的最后一行，再用httpurl3（），用来解析查看详情的
                        HttpURL3();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

        }.

                start();

    }



    private void HttpURL3() {
        // Rebuilt on every call from the current fields, e.g. direction_id "12" and station "3"
        // give lds=12|3.
        u = "http://www.bjbus.com/RTBus/server/ajax_get_bus_data.php?act=wx_getViewPage&lds=" + direction_id + "|"+station;

        new Thread() {
            @Override
            public void run() {

                HttpURLConnection_Get3();
                try {


                    // Reads the field that HttpURLConnection_Get3 has just set on this thread.
                    InputStream is = urlConn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader bufferReader = new BufferedReader(isr);
                    String inputLine = "";

                    String http_message = "";
                    while ((inputLine = bufferReader.readLine()) != null) {
                        http_message += inputLine + "\n";
                    }

                    //正则表达测试http_message
                    Pattern p4 = Pattern.compile("<i\\s{0,}class=\\\\\\\"bus[a-z]\\\\\\\"\\s{0,}style=\\\\\\\"top:(.*?)px;\\\\\\\"><\\\\\\/i>");
                    Matcher m4 = p4.matcher(http_message);
                    List<String> result4 = new ArrayList<String>();
                    while (m4.find()) {
                        result4.add(m4.group(1));
                    }


                    list1 = new ArrayList<BusLineItem>();
                    // With no bus markers the view is left as it is, so the stations drawn earlier
                    // stay on screen.
                    if (!result4.isEmpty()) {
                        for (int o = 0; o < result2.size(); o++) {
                            BusLineItem blitem = new BusLineItem();
                            blitem.name = result2.get(o);
                            if (o == 0) {
                                // All offsets go on the first item, so one item carries every bus
                                // on the line.
                                blitem.busPosition = result4;//把总线数组放进去，因为允许多个总线
                            }
                            // With an empty item_name the last station is marked current;
                            // otherwise the station whose name is item_name is. == compares
                            // references, so it only matches when item_name is the same String
                            // object taken from result2.
                            if (item_name.length()<1) {//一开始在httpurl（）中需要得到数据，而点击item_name是空的，所以在这里添加一下
                                if (o == result2.size() - 1) {
                                    blitem.isCurrentPosition = true;
                                }
                            } else {
                                if (blitem.name == item_name) {
                                    blitem.isCurrentPosition = true;
                                } else {
                                    if (o == result2.size() - 1) {
                                        if (blitem.name == item_name) {
                                            blitem.isCurrentPosition = true;
                                        } else {
                                            blitem.isCurrentPosition = false;
                                        }
                                    }
                                }
                            }
                            if (item_name.length()<1&&o == result2.size() - 1) {//一开始在httpurl（）中需要得到数据，而点击item_name是空的，所以在这里添加一下
                                blitem.isCurrentPosition = true;
                            }else{
                               if (blitem.name == item_name){
                                   blitem.isCurrentPosition = true;
                               }
                            }

                            list1.add(blitem);
                        }

                        Message mg = Message.obtain();
                        mg.obj = list1;
                        handler2.sendMessage(mg);

                    }


                    // Captures the inner content of the gj_info_content div; group 1 is the clstag
                    // value.
                    Pattern p3 = Pattern.compile("<div class=\"gj_info_content\" clstag=\"(.*?)\">(.*?)</div></div>");


                    JSONObject jsonObject;
                    try {

                        // The response is parsed as JSON; if parsing fails, gj_vcontent keeps its
                        // earlier value, which starts as "".
                        jsonObject = new JSONObject(http_message);
                        gj_vcontent = jsonObject.getString("gj_vcontent");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Matcher m3 = p3.matcher(gj_vcontent);

                    // Each match overwrites p3str, so the last div in the content wins.
                    while (m3.find()) {
                        p3str = m3.group(2);
                    }
                    p3str = p3str.replaceAll("<span>", "");
                    p3str = p3str.replaceAll("</span>", "");
                    // For example, "<span>3</span>&nbsp;x" becomes "3,  x".
                    p3str = p3str.replaceAll("&nbsp;", ",  ");


                    // The text is sent even when no match was found, so handler1 shows the
                    // previous text or "".
                    Message mg = Message.obtain();
                    mg.obj = p3str;
                    handler1.sendMessage(mg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }
            }
        }.start();
    }


    //连接网络
    private void HttpURLConnection_Get() {
        try {

            isPost = false;

            URL url = new URL(u);

            urlConn = (HttpURLConnection) url.openConnection();//打开连接
            // 3000000 ms is 3000 s, i.e. 50 minutes, for both the connect timeout and the read
            // timeout.
            urlConn.setConnectTimeout(3000000);//3000秒

            urlConn.setReadTimeout(3000000);//3000s
            urlConn.setDoInput(true);//可以读取

            urlConn.setUseCaches(false);
            urlConn.setRequestMethod("GET");//GET请求

            urlConn.setRequestProperty("Host", "www.bjbus.com");//请求网站
            urlConn.setRequestProperty("Connection", "keep-alive");//保持连接
            urlConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");//////请求接受东西
            urlConn.setRequestProperty("Accept-Encoding", "deflate, sdch");
            urlConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36 MicroMessenger/6.2.255");//用户代理

            urlConn.connect();//连结 connect

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same setup as HttpURLConnection_Get, plus the first page as Referer, a JSON Accept header,
     * the X-Requested-With header and the saved cookie.
     */
    private void HttpURLConnection_Get3() {
        try {

            isPost = false;

            URL url = new URL(u);

            urlConn = (HttpURLConnection) url.openConnection();//打开连接
            urlConn.setConnectTimeout(3000000);//3000秒

            urlConn.setReadTimeout(3000000);//3000s
            urlConn.setDoInput(true);//可以读取

            urlConn.setUseCaches(false);
            urlConn.setRequestMethod("GET");//GET请求

            urlConn.setRequestProperty("Host", "www.bjbus.com");//请求网站
            urlConn.setRequestProperty("Connection", "keep-alive");//保持连接
            urlConn.setRequestProperty("Referer", "http://www.bjbus.com/RTBus/app/c.html?op=s&openid=YOUR_OPENID");
            urlConn.setRequestProperty("Accept", "application/json");//////请求接受东西
            urlConn.setRequestProperty("Accept-Encoding", "deflate, sdch");
            urlConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36 MicroMessenger/6.2.255");//用户代理
            urlConn.setRequestProperty("X-Requested-With", "XMLHttpRequest");//标明为ajax请求
            // The header is empty if a station is clicked before the first request has stored a
            // cookie.
            urlConn.setRequestProperty("Cookie", cookie);//带上第一次请求得到的cookie

            urlConn.connect();//连结 connect

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
