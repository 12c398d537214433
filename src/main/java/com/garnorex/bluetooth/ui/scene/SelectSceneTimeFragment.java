/*
 * Lets the user pick a time of day and a set of weekdays for the scene held by the hosting
 * AddSceneActivity. initView wires up the anytime switch, the weekday list and the hour and minute
 * wheels. The first onResume after each onCreateView copies the scene's values into those views.
 * doneClick writes the wheel, switch and day values back into the same scene object and reopens
 * the add-scene fragment, as back also does.
 */
package com.garnorex.bluetooth.ui.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.WheelView;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.NumericWheelAdapter;
import com.garnorex.bluetooth.adapter.SelectDayAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.util.Calendar;

public class SelectSceneTimeFragment extends BaseFragment{
    private View view;
    private ListView custom_listView;
    private CheckBox scene_anytime_switch;
    private View set_timing_layout;
    private WheelView mWheelViewHour, mWheelViewMinute;

    private int hour, minute;
    private boolean workAnytime;
    private byte workday;
    private SelectDayAdapter adapter;
    /**
     * Ensures onResume loads scene values into the views only once per onCreateView; it is reset
     * there so a rebuilt view is filled again.
     */
    boolean isSetData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across calls, so it must be detached from any previous
        // parent first, because an Android view cannot be added to a second parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_scene_time, null);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        isSetData = false;
        return view;
    }

    @Override
    protected void initView(View view) {
        scene_anytime_switch = (CheckBox) findViewById(R.id.scene_anytime_switch);
        set_timing_layout = findViewById(R.id.set_timing_layout);
        scene_anytime_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                workAnytime = isChecked;
                if (workAnytime) {
                    set_timing_layout.setVisibility(View.GONE);
                } else {
                    // When the timing panel is shown again, the wheels' current positions become
                    // the stored hour and minute.
                    hour = mWheelViewHour.getCurrentItem();
                    minute = mWheelViewMinute.getCurrentItem();
                    set_timing_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        custom_listView = (ListView) findViewById(R.id.custom_listView);
        adapter = new SelectDayAdapter(getActivity(), workday);
        custom_listView.setAdapter(adapter);
        custom_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Day flags use the seven low bits. Other rows flip bit position%7 by writing back
                // the inverse of its current value, so for example position 3 on flags 0x01 should
                // give 0x09.
                byte flags=adapter.getSelected();
                // Row 0 toggles all days at once: a full mask of 0x7F clears to 0x00, and anything
                // else becomes 0x7F.
                if (position == 0) {//如果是所有 则设置全部
                    if (flags == (byte) 0X7F)
                        flags = 0x00;
                    else 	flags = (byte) 0X7f;
                } else
                    flags = XlinkUtils.setByteBit(position % 7, flags, !XlinkUtils.readFlagsBit(flags,position%7));

                adapter.setWeekData(flags);
            }
        });

        // Runs after setAdapter so the height is computed from the adapter's rows.
        XlinkUtils.setListViewHeightBasedOnChildren(custom_listView);

        mWheelViewHour = (WheelView) findViewById(R.id.time_wheel_hour);
        mWheelViewHour.setCyclic(true);//滚动循环
        mWheelViewHour.setVisibleItems(7);
        // Items run from 0 with two-digit labels, so a wheel index equals the hour, and on the
        // minute wheel the minute, which lets setCurrentItem and getCurrentItem use values
        // directly.
        mWheelViewHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mWheelViewHour.addScrollingListener(onWheelScrollListener);

        mWheelViewMinute = (WheelView) findViewById(R.id.time_wheel_minute);
        mWheelViewMinute.setCyclic(true);//滚动循环
        mWheelViewMinute.setVisibleItems(7);
        mWheelViewMinute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mWheelViewMinute.addScrollingListener(onWheelScrollListener);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isSetData){
            isSetData = true;
            // The switch means "any time", which is the inverse of the scene's timer flag.
            workAnytime = !getAct().scene.isTimerScene();

            scene_anytime_switch.setChecked(workAnytime);
            mWheelViewHour.setCurrentItem(getAct().scene.getHour());
            mWheelViewMinute.setCurrentItem(getAct().scene.getMinute());

            Calendar c = Calendar.getInstance();
            // A stored time of 00:00 is treated as unset, so the wheels default to the current
            // time and today is marked as a work day.
            if(getAct().scene.getHour() == 0 && getAct().scene.getMinute() == 0) {
                mWheelViewHour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
                mWheelViewMinute.setCurrentItem(c.get(Calendar.MINUTE));
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Adding 6 and taking the result mod
                // 7 gives Sunday 0, Monday 1 and Saturday 6; for Wednesday, 4+6=10 and 10%7=3.
                int weekOfDay = c.get(Calendar.DAY_OF_WEEK) + 6 ;
                weekOfDay %= 7;
                getAct().scene.setWorkDay(XlinkUtils.setByteBit(weekOfDay, workday,true));
            }

            adapter.setWeekData(getAct().scene.getWorkDay());
        }
    }

    @Override
    public boolean back() {
        getAct().openAddSceneFg();
        return super.back();
    }

    @Override
    public void doneClick(View view) {
        // The wheels are read again here rather than relying on the fields, since the scroll
        // listener updates those only when a scroll finishes.
        hour = mWheelViewHour.getCurrentItem();
        minute = mWheelViewMinute.getCurrentItem();
        // Hour, minute and days are saved even when the scene runs any time; only the timer flag
        // records that choice.
        getAct().scene.setIsTimerScene(!workAnytime);
        getAct().scene.setHour(hour);
        getAct().scene.setMinute(minute);
        getAct().scene.setWorkDay(adapter.getWorkDay());

        getAct().openAddSceneFg();
        super.doneClick(view);
    }

    private AddSceneActivity getAct(){
        return (AddSceneActivity) getActivity();
    }

    private WheelView.OnWheelScrollListener onWheelScrollListener = new WheelView.OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {

        }

        public void onScrollingFinished(WheelView wheel) {
            // Both wheels share this listener, so the firing wheel is identified by reference.
            if(wheel==mWheelViewHour)
                hour = wheel.getCurrentItem();
            else if (wheel==mWheelViewMinute)
                minute = wheel.getCurrentItem();
        }
    };
}
