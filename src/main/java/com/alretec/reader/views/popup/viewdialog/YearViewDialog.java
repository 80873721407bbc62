/*
 * Shows a single year picker. On OK it hides itself and sends the picked year string to the
 * injected Handler as message 1003. initListeners, run from the base constructor after initViews,
 * fills the picker with the current year and up to eleven earlier ones. onValueChanged keeps
 * selectedYear in step with the picker.
 */
package com.alretec.reader.views.popup.viewdialog;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.NumberPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 描述：日期选择对话框
 */
public class YearViewDialog extends BaseDialogView implements NumberPickerView.OnValueChangedListener {

    private TextView cancelText;
    private TextView okText;
    private NumberPickerView yearPicker;//年份选择器
    
    /**
     * Holds the displayed text of the chosen entry. It is first set inside the base constructor,
     * so it carries no initializer, which would run later and erase it.
     */
    private String selectedYear;


    public YearViewDialog(Context context) {
        super(context);
    }

    public YearViewDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public YearViewDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void initViews() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.year_view_twoyears, this);

        maskLayout = (RelativeLayout) view.findViewById(R.id.years_mask_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_year_main);
        overlayView = (TextView) view.findViewById(R.id.v_years_overlay_layout);
        
        cancelText = (TextView) view.findViewById(R.id.tv_year_cancel);
        okText = (TextView) view.findViewById(R.id.tv_year_sure);
        yearPicker = (NumberPickerView) view.findViewById(R.id.np_pick_years);
        

    }

    @Override
    protected void initListeners() {
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                // Hides first, then sends message 1003 carrying the year string; with no handler
                // set the dialog only hides.
                if (YearViewDialog.this.handler != null) {
                    Message msg = getHandler().obtainMessage();
                    msg.what = 1003;
                    msg.obj = selectedYear;
                    YearViewDialog.this.handler.sendMessage(msg);
                }
            }
        });
        // Needs overlayView, which initViews assigned before this hook runs.
        setupTouchDismiss();
        yearPicker.setOnValueChangedListener(this);
        List<String> years = new ArrayList<>();
        years.add(CommonMethod.formatNow("yyyy\u5e74"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        //2014/4/1/0/0/0 时间戳
        long timeStamp2014 = 1396281600000L;
        // Steps back one year per pass, at most eleven times, and stops at the first step before
        // the cutoff. If the cutoff lies two years and a few months back, the list ends with three
        // entries: now, one year back and two years back.
        for (int i = 0; i < 11; i++) {
            calendar.add(Calendar.YEAR, -1);
            if (calendar.getTimeInMillis() < timeStamp2014) {
                break;
            }
            years.add(CommonMethod.formatTime(calendar.getTimeInMillis(), "yyyy\u5e74"));
        }

        //设置年份
        yearPicker.updateDisplayedValues(years);

        //设置选中值
        selectedYear = yearPicker.getContentByCurrValue();
    }

    /**
     * newVal indexes the displayed list, so selectedYear stores the entry text exactly as
     * formatted above.
     */
    @Override
    public void onValueChanged(NumberPickerView numberPickerView, int oldVal, int newVal) {
        //更新选中的年
        selectedYear = numberPickerView.getDisplayedValues().get(newVal);
    }


}
