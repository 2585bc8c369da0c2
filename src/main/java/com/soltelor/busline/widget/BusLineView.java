/*
 * Paints a bus line downwards as a column of stops spaced LENGTH px apart, with grey and coloured
 * stretches between them, names to the right and bus markers on top. setBusLineData and
 * onSizeChanged both rebuild each item's location rectangle, which onTouchEvent hit-tests, so
 * items must come in through setBusLineData before taps can work. One shared Paint is reconfigured
 * before each shape it draws.
 */
package com.soltelor.busline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soltelor.busline.widget.model.BusLineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a bus line from top to bottom: one stop every BusLineItem.BUS_STATION_LENGTH px, each
 * with its name, the road state of each stretch, and the bus markers. A tap on a stop is passed
 * to the OnBusStationClickListener.
 */
public class BusLineView extends View {

    public interface OnBusStationClickListener {
        void onBusStationClick(View view, BusLineItem item);
    }

    private static final int LENGTH = BusLineItem.BUS_STATION_LENGTH;
    // the first stop sits half a stretch below the top, the line runs down at LINE_X
    private static final int FIRST_Y = LENGTH / 2;
    private static final int LINE_X = 48;

    private List<BusLineItem> items = new ArrayList<BusLineItem>();
    private OnBusStationClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BusLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(28);
    }

    public void setBusLineData(List<BusLineItem> items) {
        this.items = items;
        updateLocations();
        requestLayout();
        invalidate();
    }

    public void setOnBusStationClickListener(OnBusStationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Centre y of a stop: with a LENGTH of 60, FIRST_Y is 30 and index 2 sits at 30 + 2 × 60 =
     * 150.
     */
    private static float stationY(int index) {
        return FIRST_Y + index * LENGTH;
    }

    // 每个站点的点击区域:站点上下各半段,整个宽度
    private void updateLocations() {
        for (int i = 0; i < items.size(); i++) {
            float y = stationY(i);
            // Neighbouring rectangles meet halfway between stops, and RectF.contains excludes the
            // bottom edge, so a tap exactly there goes to the lower stop. Before layout getWidth()
            // is 0 and the empty rectangles contain nothing, which is why onSizeChanged rebuilds
            // them.
            items.get(i).location = new RectF(0, y - FIRST_Y, getWidth(), y + FIRST_Y);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one LENGTH per stop, cut down by resolveSize when the parent offers less.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(items.size() * LENGTH, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLocations();
    }

    private static int roadColor(int state) {
        switch (state) {
            case BusLineItem.RoadState.ROAD_BUSY:
                return Color.rgb(255, 160, 0);
            case BusLineItem.RoadState.ROAD_BLOCK:
                return Color.rgb(211, 47, 47);
            default:
                return Color.rgb(67, 160, 71);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(8);
        // One stretch per pair of neighbouring stops, so the last item's trafficState is never
        // drawn; each stretch is painted grey first, then each RoadState piece over it.
        for (int i = 0; i < items.size() - 1; i++) {
            float y = stationY(i);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(LINE_X, y, LINE_X, y + LENGTH, paint);
            if (items.get(i).trafficState != null) {
                for (BusLineItem.RoadState rs : items.get(i).trafficState) {
                    paint.setColor(roadColor(rs.state));
                    // A start of 0.25 with a ratio of 0.5 colours from a quarter to three quarters
                    // of the way to the next stop.
                    canvas.drawLine(LINE_X, y + rs.start * LENGTH, LINE_X, y + (rs.start + rs.ratio) * LENGTH, paint);
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            BusLineItem item = items.get(i);
            float y = stationY(i);
            int color = item.isCurrentPosition ? Color.rgb(229, 57, 53) : Color.DKGRAY;
            paint.setColor(color);
            canvas.drawCircle(LINE_X, y, item.isCurrentPosition ? 14 : 8, paint);
            if (item.isRailwayStation) {
                paint.setColor(Color.rgb(0, 96, 100));
                canvas.drawRect(LINE_X - 40, y - 10, LINE_X - 20, y + 10, paint);
            }
            paint.setColor(color);
            paint.setFakeBoldText(item.isCurrentPosition);
            canvas.drawText(item.name, LINE_X + 32, y + 10, paint);
        }
        paint.setFakeBoldText(false);
        paint.setColor(Color.rgb(30, 136, 229));
        for (BusLineItem item : items) {
            // BUS_NONE is compared by reference, so only that exact object means no buses.
            if (item.busPosition != BusLineItem.BUS_NONE) {
                for (String top : item.busPosition) {
                    // Entries are pixel offsets below the first stop: "183" lands at FIRST_Y +
                    // 183, the fourth stop when LENGTH is 61; an entry that is not a number throws
                    // from onDraw.
                    float y = FIRST_Y + Float.parseFloat(top.trim());
                    canvas.drawRect(LINE_X - 16, y - 10, LINE_X + 16, y + 10, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            for (BusLineItem item : items) {
                if (item.location.contains(event.getX(), event.getY())) {
                    listener.onBusStationClick(this, item);
                    break;
                }
            }
        }
        // Returning true for ACTION_DOWN keeps the gesture on this view, so the ACTION_UP that
        // fires the listener arrives.
        return true;
    }
}
