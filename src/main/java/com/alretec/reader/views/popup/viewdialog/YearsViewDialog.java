/*
 * Shows a date picker in one of two modes set by setDialogType: normal mode offers year and month,
 * and birthday mode adds a day picker. ButterKnife binds views and clicks in initViews.
 * initListeners, run from the base constructor, creates the lists, fills them for normal mode and
 * hooks the picker listeners. Those listeners rebuild the months when the year changes and, in
 * birthday mode, the days when year or month changes. confirm pads the picks and either posts a
 * BirthdayEvent on the default EventBus or sends year and month to the Handler as message 1003.
 */
package com.alretec.reader.views.popup.viewdialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.MyUserEditActivity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.NumberPickerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：日期选择，包括年月
 */
public class YearsViewDialog extends BaseDialogView {

    // 普通日期选择
    public static final int TYPE_NORMAL   = 1;
    //生日选择
    public static final int TYPE_BIRTHDAY = 2;
    private static final String TAG = "YearsViewDialog";
    @BindView(R.id.tv_years_cancel)
    TextView mCancel;
    @BindView(R.id.tv_years_sure)
    TextView mOk;

    @BindView(R.id.np_pick1_years)
    NumberPickerView mYearsYear;
    @BindView(R.id.np_pick2_mouths)
    NumberPickerView mYearsMonth;
    @BindView(R.id.np_pick3_daily)
    NumberPickerView mYearsDaily;

    /**
     * Created in initListeners during the base constructor, so they carry no initializer that
     * would replace them later. They hold unpadded numbers as strings, newest first.
     */
    private List<String> yearsList;
    private List<String> monthsList;
    private List<String> daysList;

    private String selectedYear;//选中的年
    private String selectedMonth;//选中的月
    private String selectedDay;//选中的日

    /**
     * Newest month offered for the newest year; the year listener limits that year's months to it.
     * currentDay is set only in birthday mode.
     */
    private int currentMonth;//当前月(需要计算结果的月)
    private int currentDay;//当前日 (需要计算结果的日)

    /**
     * Runs after the base constructor, when initListeners has already filled normal-mode data, so
     * the two agree.
     */
    private int dialogType = TYPE_NORMAL;


    public YearsViewDialog(Context context) {
        super(context);
    }

    public YearsViewDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public YearsViewDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.years_dialog, this);
        maskLayout = (RelativeLayout) view.findViewById(R.id.rl_years_mask_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_years_main);
        overlayView = (TextView) view.findViewById(R.id.view_years_overlay_layout);
        // Binding fills the buttons and pickers and routes clicks to cancel and confirm. It must
        // precede initListeners, which fills the pickers.
        ButterKnife.bind(this, view);
    }

    @Override
    protected void initListeners() {
        yearsList = new ArrayList<>();
        monthsList = new ArrayList<>();
        daysList = new ArrayList<>();
        setupTouchDismiss();

        //初始化日期数据
        initDefaultData();

        //设置picker 监听
        setupPickerListeners();
    }


    @OnClick(R.id.tv_years_cancel)
    public void cancel() {
        // Only birthday mode reports. Both modes then just hide and send nothing.
        if (dialogType == TYPE_BIRTHDAY) {
            CommonMethod.reportEvent(getContext(), "avatar_modifyavatar_birthday_cancel");
        }
        hideDialog();
    }

    @OnClick(R.id.tv_years_sure)
    public void confirm() {
        hideDialog();
        if (dialogType == TYPE_BIRTHDAY) {
            CommonMethod.reportEvent(getContext(), "avatar_modifyavatar_birthday_ok");
            // Prefixing the int 0 concatenates, so "3" becomes "03". The field itself changes, so
            // a second confirm pads nothing.
            if (selectedMonth.length() == 1) {
                selectedMonth = 0 + selectedMonth;
            }
            if (selectedDay.length() == 1) {
                selectedDay = 0 + selectedDay;
            }
            // With month 3 and day 7, the string is the year followed by -03-07, sent in a Bundle
            // under the key birthday.
            String birthday = selectedYear + "-" + selectedMonth + "-" + selectedDay;
            Bundle bundle = new Bundle();
            bundle.putString("birthday", birthday);
            EventBus.getDefault().post(new MyUserEditActivity.BirthdayEvent(bundle));
        } else {
            // Without a handler nothing is sent, though the dialog has already hidden. Month "9"
            // in the newest year gives the list [year, "09"].
            if (handler != null) {
                List<String> itemList = new ArrayList<>();
                itemList.add(selectedYear);

                if (selectedMonth.length() == 1) { //保证月也是两位
                    selectedMonth = 0 + selectedMonth;
                }
                itemList.add(selectedMonth);
                Message msg = getHandler().obtainMessage();
                msg.what = 1003;
                msg.obj = itemList;
                handler.sendMessage(msg);
            }

        }
    }


    /**
     * Call only after construction, since initListeners creates the lists. Clearing first matters
     * because both fill methods append. Normal mode hides the day picker.
     */
    public void setDialogType(int type) {

        this.dialogType = type;
        yearsList.clear();
        monthsList.clear();
        daysList.clear();
        if (this.dialogType == TYPE_BIRTHDAY) {
            mYearsDaily.setVisibility(View.VISIBLE);
            initBirthdayData();
        } else {
            mYearsDaily.setVisibility(View.GONE);
            initDefaultData();
        }
    }

    // 初始化 生日的 年 月 日
    private void initBirthdayData() {
        String yearStr = CommonMethod.formatNow("yyyy");
        String monthStr = CommonMethod.formatNow("MM");
        String dayStr = CommonMethod.formatNow("dd");

        // Integer.valueOf drops leading zeros, so a month string 07 becomes 7.
        int currentYear = Integer.valueOf(yearStr);
        int currentMonth = Integer.valueOf(monthStr);
        int currentDay = Integer.valueOf(dayStr);
        //需要计算最终结果的月
        int month = currentMonth ;
        int year = currentYear;

        if (month <= 0) {
            //月份不足时退到上一年
            year -= 1;
            month += 12;
        }
        this.currentMonth = month;
        this.currentDay = currentDay;

        // With current month 7 and day 15, months run 7 down to 1 and days 15 down to 1. Years run
        // from the current one back to 1900, so the starting selection is today.
        for (int i = year; i >= 1900; i--) {
            yearsList.add("" + i);
        }

        for (int i = this.currentMonth; i >= 1; i--) {
            monthsList.add("" + i);
        }

        for (int i = this.currentDay; i >= 1; i--) {
            daysList.add("" + i);
        }


        //设置年月日
        mYearsYear.updateDisplayedValues(yearsList);
        mYearsMonth.updateDisplayedValues(monthsList);
        mYearsDaily.updateDisplayedValues(daysList);

        selectedYear = yearsList.get(0);
        selectedMonth = monthsList.get(0);
        selectedDay = daysList.get(0);
    }

    private void initDefaultData() {
        String yearStr = CommonMethod.formatNow("yyyy");
        String monthStr = CommonMethod.formatNow("MM");

        int currentYear = Integer.valueOf(yearStr);
        int currentMonth = Integer.valueOf(monthStr);
        //需要计算最终结果的月
        int month = currentMonth - 4;
        int year = currentYear;
        if (month <= 0) {
            //月份不足时退到上一年
            year -= 1;
            month += 12;
        }
        this.currentMonth = month;

        //从当前年倒数到2014年
        for (int i = year; i >= 2014; i--) {
            yearsList.add("" + i);
        }

        for (int i = this.currentMonth; i >= 1; i--) {
            monthsList.add("" + i);
        }

        //设置年月
        mYearsYear.updateDisplayedValues(yearsList);
        mYearsMonth.updateDisplayedValues(monthsList);
        selectedYear = yearsList.get(0);
        selectedMonth = monthsList.get(0);

    }


    private void setupPickerListeners() {
        mYearsYear.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView numberPickerView, int oldVal, int newVal) {
                // The newest year keeps months currentMonth down to 1, and any other year gets 12
                // down to 1. selectedMonth resets to the first entry.
                selectedYear = mYearsYear.getDisplayedValues().get(newVal);
                monthsList.clear();
                if (selectedYear.equals(yearsList.get(0))) {
                    for (int month = currentMonth; month >= 1; month--) {
                        monthsList.add("" + month);
                    }
                } else {
                    for (int month = 12; month >= 1; month--) {
                        monthsList.add("" + month);
                    }
                }
                mYearsMonth.updateDisplayedValues(monthsList);
                selectedMonth = monthsList.get(0);

                // Only birthday mode has days to refresh.
                if (dialogType == TYPE_BIRTHDAY) {
                    updateDays();
                }
            }
        });
        mYearsMonth.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView numberPickerView, int oldVal, int newVal) {
                selectedMonth = mYearsMonth.getDisplayedValues().get(newVal);
                Logger.info(TAG, "month onValueChange >>>" + selectedMonth);
                if (dialogType == TYPE_BIRTHDAY) {
                    updateDays();
                }
            }
        });

        mYearsDaily.setOnValueChangedListener(new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView numberPickerView, int oldVal, int newVal) {
                // Day changes affect no other picker.
                selectedDay = mYearsDaily.getDisplayedValues().get(newVal);
            }
        });

    }

    /**
     * The rebuilt list runs from 1 up to the month's length, unlike initBirthdayData's descending
     * list. After any year or month change, selectedDay restarts at "1".
     */
    private void updateDays() {
        daysList.clear();
        if (isLongMonth()) {
            //大月31天
            for (int i = 1; i <= 31; i++) {
                daysList.add("" + i);
            }

        } else if (isShortMonth()) {
            //4，6，9，11 小月30天
            for (int i = 1; i <= 30; i++) {
                daysList.add("" + i);
            }
        } else if (isLeapFebruary()) {
            //闰年29天
            for (int i = 1; i <= 29; i++) {
                daysList.add("" + i);
            }
        } else {
            //2月28天
            for (int i = 1; i <= 28; i++) {
                daysList.add("" + i);
            }
        }
        mYearsDaily.updateDisplayedValues(daysList);
        selectedDay = daysList.get(0);

    }

    private boolean isLongMonth() {
        // Matches the unpadded strings the lists hold. confirm pads selectedMonth, but both
        // listeners reset it from a list before calling updateDays.
        return selectedMonth.equals("1") || selectedMonth.equals("3") || selectedMonth.equals("5") ||
                selectedMonth.equals("7") || selectedMonth.equals("8") || selectedMonth.equals("10") ||
                selectedMonth.equals("12");
    }

    private boolean isShortMonth() {
        return selectedMonth.equals("4") || selectedMonth.equals("6") || selectedMonth.equals("9") || selectedMonth.equals("11");
    }

    private boolean isLeapFebruary() {

        // February gets 29 days when the year divides by 4: 1996 gives 29, and 1997 gives 28.
        return selectedMonth.equals("2") && Integer.valueOf(selectedYear) % 4 == 0;
    }


}
