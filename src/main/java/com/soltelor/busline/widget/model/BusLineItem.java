/*
 * Holds one bus stop's data: its name, the buses at it, whether it is the current or a railway
 * stop, its road traffic segments and its drawn bounds.
 */
package com.soltelor.busline.widget.model;

import android.graphics.RectF;

import java.util.List;

/**
 * data model, every bus stop is a model
 */
public class BusLineItem {

    public static final int BUS_STATION_LENGTH = 61;

    /**
     * Null, so busPosition starts as null when no buses are listed and must be null-checked.
     */
    public static final List BUS_NONE = null;

    public static class RoadState {
        public static final int ROAD_NORMAL = 0;
        public static final int ROAD_BUSY = 1;
        public static final int ROAD_BLOCK = 2;

        public float start;
        public float ratio;
        /**
         * One of ROAD_NORMAL, ROAD_BUSY or ROAD_BLOCK.
         */
        public int state;
        public int idx;

    }

    public String name;

    public List<String> busPosition = BUS_NONE;
    public boolean isCurrentPosition;
    public RoadState[] trafficState;
    public RectF location;

    public boolean isRailwayStation;

}
