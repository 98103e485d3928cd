package com.renbenix.wdmj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbenix.wdmj.entity.BookingRecordBean;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预约记录的月历（7 列）：第一行是星期，其后是这个月的日子，有预约的日子标出来。
 */
public class CalendarAdapter extends BaseAdapter {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Context context;
    /** 预约记录，与 BookingRecordFragment 共用同一个列表 */
    private final List<BookingRecordBean.AppointRecordListBean> records;
    private final List<String> cells = new ArrayList<>();
    private String yearMonth = "";
    private String today = "";

    public CalendarAdapter(Context context, List<BookingRecordBean.AppointRecordListBean> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 显示 year 年 month 月（month 为 1–12）。
     */
    public void setCurrentYearAndMounth(String year, String month) {
        Calendar c = Calendar.getInstance();
        today = String.format("%tF", c);
        c.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
        yearMonth = String.format("%tY-%<tm-", c);
        cells.clear();
        for (String w : WEEK) cells.add(w);
        // 1 号之前空出星期日到它前一天的格子
        for (int i = Calendar.SUNDAY; i < c.get(Calendar.DAY_OF_WEEK); i++) cells.add("");
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) cells.add(String.valueOf(d));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_booking_calendar, parent, false));
        String text = cells.get(position);
        String date = position < WEEK.length || text.isEmpty() ? null
                : yearMonth + (text.length() == 1 ? "0" + text : text);
        boolean booked = date != null && isBooked(date);
        cell.setText(booked ? text + "\n已预约" : text);
        cell.setBackgroundResource(booked ? R.color.health_booked_day : android.R.color.transparent);
        cell.setTextColor(context.getResources().getColor(date != null && date.equals(today) ? R.color.text_color_green
                : position < WEEK.length ? R.color.text_aa : android.R.color.black));
        return cell;
    }

    /** 这一天（yyyy-MM-dd）有没有预约 */
    private boolean isBooked(String date) {
        for (BookingRecordBean.AppointRecordListBean record : records) {
            if (record != null && date.equals(record.getServiceDate())) return true;
        }
        return false;
    }
}
