/*
 * Builds a six-by-seven month grid and draws each cell as a Button. The constructor clears the
 * time of day from the given date, sets up a MonthDisplayHelper with Monday-first weeks and fills
 * the cells array once through initCells. getView then reads cells by position and shares
 * currentActiveButton with each click handler, so the last tapped event day keeps the selected
 * background. The listener is called only for days that have events.
 */
package com.talredex.Straxis.Calendar.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.MonthDisplayHelper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Calendar.Model.DayEventCount;
import com.talredex.Straxis.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarWidgetAdapter extends BaseAdapter {

    /**
     * The given date with hour, minute and second set to zero; getView compares cell dates with it
     * to choose the initially selected cell.
     */
    private Date requiredDate;
    private Context context;
    /**
     * Row-major grid: adapter position i is row i / 7, column i % 7, so position 15 is row 2,
     * column 1.
     */
    private CalendarCell cells[][] = new CalendarCell[6][7];
    private OnCalendarCellClicked listener;
    private List<DayEventCount> dayEventCounts;
    private Button currentActiveButton;
    Calendar calendar;
    private int screenWidth;
    private int screenHeight;
    private int imageWidth;
    private int imageHeight;
    private MonthDisplayHelper helper;

    public CalendarWidgetAdapter(Context context, Date date, List<DayEventCount> dayEventCounts,
            OnCalendarCellClicked listener) {

        calendar = Calendar.getInstance();
        this.context = context;
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        requiredDate = calendar.getTime();

        this.dayEventCounts = dayEventCounts;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Each cell gets one seventh of the display width by integer division, so a 720-pixel
        // width gives 102-pixel cells.
        imageHeight = screenHeight / 6;
        imageWidth = screenWidth / 7;

        // Weeks start on Monday, so the leading cells of row 0 hold the previous month's last
        // days.
        helper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                Calendar.MONDAY);
        initCells();
        this.listener = listener;
    }

    /**
     * Fills all 42 cells. Only in-month days get a date and an event flag, and setting each of
     * them moves the shared calendar, which ends on the month's last day.
     */
    private void initCells() {
        for (int r = 0; r < cells.length; r++) {
            int[] dayOfMonth = helper.getDigitsForRow(r);

            for (int i = 0; i < dayOfMonth.length; i++) {
                if (helper.isWithinCurrentMonth(r, i)) {
                    cells[r][i] = new CalendarCell(dayOfMonth[i], true);
                    calendar.set(Calendar.DAY_OF_MONTH, cells[r][i].day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    Date currentDate = calendar.getTime();
                    cells[r][i].date = currentDate;

                    // Stops at the first match, so the flag is a yes or no and not a number of
                    // events.
                    for (DayEventCount count : dayEventCounts) {
                        Calendar tempCalendar = Calendar.getInstance();
                        tempCalendar.setTime(count.getDate());

                        // Only the day of month is compared, not the full date
                        if (tempCalendar.get(Calendar.DAY_OF_MONTH) == calendar
                                .get(Calendar.DAY_OF_MONTH)) {
                            cells[r][i].isEventsAvaliable = true;
                            break;
                        }
                    }

                } else {
                    cells[r][i] = new CalendarCell(dayOfMonth[i]);
                }
            }
        }

    }

    private class CalendarCell {
        public int day;
        public Date date;
        public boolean isThisMonth, isEventsAvaliable, isCellClicked;

        public CalendarCell(int day, boolean thisMonth) {
            this.day = day;
            isThisMonth = thisMonth;
        }

        public CalendarCell(int day) {
            this.day = day;
            isThisMonth = false;
        }
    }

    public interface OnCalendarCellClicked {
        public void onCalendarCellClicked(Date date);
    }

    @Override
    public int getCount() {
        // Days run on without gaps, so if row 5 starts in the next month the whole row does and 35
        // cells are enough.
        return (cells[5][0].isThisMonth) ? 42 : 35;
    }

    @Override
    public Object getItem(int i) {
        return cells[i / 7][i % 7];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Button btnDateCell;
        // A recycled Button keeps its old state, so text, tag, colour and background are all set
        // again below.
        if (view == null)
            btnDateCell = new Button(context);
        else {
            btnDateCell = (Button) view;
        }
        CalendarCell cell = cells[i / 7][i % 7];
        btnDateCell.setText(cell.day + "");
        btnDateCell.setBackgroundResource(R.drawable.cell_bg);
        btnDateCell.setTag(cell);
        if (cell.isThisMonth) {
            btnDateCell.setTextColor(Color.rgb(80, 90, 130));
            btnDateCell.setTextAppearance(context, Color.rgb(80, 90, 130));
        } else {
            btnDateCell.setTextColor(Color.GRAY);
        }
        // cell_bg is for plain days, cell_bg1 for days with events and cell_bg2 for the event day
        // matching requiredDate, which also becomes the active button.
        if (cell.isEventsAvaliable) {
            btnDateCell.setBackgroundResource(R.drawable.cell_bg1);
            if (cell.date.equals(requiredDate)) {
                btnDateCell.setBackgroundResource(R.drawable.cell_bg2);
                currentActiveButton = btnDateCell;
            }
        }

        btnDateCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The previous selection falls back to the plain event background first.
                if (currentActiveButton != null) {
                    CalendarCell currentActiveCell = (CalendarCell) currentActiveButton.getTag();
                    if (currentActiveCell.isEventsAvaliable) {
                        currentActiveButton.setBackgroundResource(R.drawable.cell_bg1);
                    }
                }

                CalendarCell selectedCell = (CalendarCell) view.getTag();
                if (selectedCell.isEventsAvaliable) {
                    view.setBackgroundResource(R.drawable.cell_bg2);
                    listener.onCalendarCellClicked(selectedCell.date);
                    currentActiveButton = (Button) view;
                } else {
                    // Tapping a day without events selects nothing and puts the selected
                    // background back on the previous button.
                    if (currentActiveButton != null) {
                        currentActiveButton.setBackgroundResource(R.drawable.cell_bg2);
                    }
                }

            }
        });

        // Height is a fixed 50 or 30 pixels chosen by the app-wide resolution flag, while width
        // follows the display.
        if (ApplicationController.isHighResolution) {
            btnDateCell.setLayoutParams(new AbsListView.LayoutParams(imageWidth, 50));
        } else {
            btnDateCell.setLayoutParams(new AbsListView.LayoutParams(imageWidth, 30));
        }
        btnDateCell.setTypeface(Typeface.DEFAULT_BOLD);
        btnDateCell.measure(screenWidth, screenHeight);
        btnDateCell.setTextSize(12);
        return btnDateCell;
    }
}
