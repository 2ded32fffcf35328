/*
 * Plots the low and high temperatures of three consecutive days as two dashed three-point lines
 * with dots and numeric labels. setData parses the three forecasts and marks missing ones with
 * -999. normalizeValues fills gaps from neighbouring days, then layoutPoints turns temperatures
 * into y positions that onDraw draws from. layoutPoints needs a measured size, so when it fails or
 * the view is resized, pointsLaidOut stays or becomes false and the layout is retried on the next
 * draw. The validity flags outlast the gap filling, so filled-in points can be drawn grey and left
 * without a label.
 */
package org.brivelor.app.weather.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import java.util.Arrays;

import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.weather.local.DailyForecast;

public class GraphView extends AppCompatImageView {
    private static final String TAG = "GraphView";

    // Debug mode: draws guide lines and logs values.
    private boolean debug = false;

    private Context context;
    private Paint textPaint;
    private Paint linePaint;
    /**
     * Ends up as the space kept free above and below the plot: 4dp plus the text size, truncated
     * to whole pixels because the field is an int.
     */
    private int textMargin = 0;
    private float textSize = 10;
    private Point center;

    /**
     * Starts true although no positions exist yet; hasData stays false until setData runs, so
     * nothing is drawn from the zero positions.
     */
    private boolean pointsLaidOut = true;

    /**
     * Low and high temperatures of yesterday, today and tomorrow. -999 marks a missing value.
     */
    private float yesterdayLow;   // Y
    private float todayLow;   // T
    private float tomorrowLow;   // M
    private float yesterdayHigh;
    private float todayHigh;
    private float tomorrowHigh;

    /**
     * Screen y positions computed by layoutPoints; a smaller value is higher on the view, so
     * warmer values sit nearer the top.
     */
    private float yesterdayLowY; // Y
    private float todayLowY; // T
    private float tomorrowLowY; // M
    private float yesterdayHighY;
    private float todayHighY;
    private float tomorrowHighY;

    /**
     * True only for values that came from a forecast, and still false after normalizeValues copies
     * a neighbour's value into a -999 slot.
     */
    private boolean yesterdayLowValid;
    private boolean todayLowValid;
    private boolean tomorrowLowValid;
    private boolean yesterdayHighValid;
    private boolean todayHighValid;
    private boolean tomorrowHighValid;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        yesterdayHighValid = todayHighValid = tomorrowHighValid = false;
        yesterdayLowValid = todayLowValid = tomorrowLowValid = false;

        initPaints();
    }

    private void initPaints() {
        textMargin = dpToPx(context, 4);
        textSize = spToPx(context, 14);
        textMargin += textSize;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.MONOSPACE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFAAAAAA);
        linePaint.setStrokeWidth(2);
        linePaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));

        center = new Point();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The points are laid out again for the new size on the next draw.
        pointsLaidOut = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Retries a layout deferred by onSizeChanged, or by a setData call made before the view
        // had a size.
        if (!pointsLaidOut) {
            pointsLaidOut = layoutPoints();
        }

        if (hasData()) {
            drawGraph(canvas);
        }
    }

    private void drawGraph(Canvas canvas) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        center.set(viewWidth / 2, viewHeight / 2);
        // Yesterday, today and tomorrow sit at one eighth, one half and seven eighths of the
        // width; a 400 px wide view puts them at x = 50, 200 and 350.
        final int xMin = viewWidth / 8;

        if (debug) {
            textPaint.setColor(Color.GRAY);
            // Center guide
            canvas.drawLine(0, center.y, viewWidth, center.y, textPaint);
            canvas.drawLine(center.x, 0, center.x, viewHeight, textPaint);

            // Min, Max guide
            canvas.drawLine(xMin, 0, xMin, viewHeight, textPaint);
            canvas.drawLine(center.x, 0, center.x, viewHeight, textPaint);
            canvas.drawLine(viewWidth - xMin, 0, viewWidth - xMin, viewHeight, textPaint);
        }

        // Used as the radius of every dot.
        final float borderWidth = dpToPx(context, 4);

        final float xStart = xMin;
        final float xEnd = viewWidth - xMin;

        // Both lines are drawn before the dots, so each dot covers the line ends beneath it.
        final Path highPath = new Path();
        highPath.moveTo(xStart, yesterdayHighY);
        highPath.lineTo(center.x, todayHighY);
        highPath.lineTo(xEnd, tomorrowHighY);
        canvas.drawPath(highPath, linePaint);

        final Path lowPath = new Path();
        lowPath.moveTo(xStart, yesterdayLowY);
        lowPath.lineTo(center.x, todayLowY);
        lowPath.lineTo(xEnd, tomorrowLowY);
        canvas.drawPath(lowPath, linePaint);

        // Real highs and real lows each get their own colour; a value filled in by normalizeValues
        // gets the shared grey instead.
        textPaint.setColor(yesterdayHighValid ? 0xffd50000 : 0xFFA0A0A0);
        canvas.drawCircle(xStart, yesterdayHighY, borderWidth, textPaint);

        textPaint.setColor(yesterdayLowValid ? 0xff3f51b5 : 0xFFA0A0A0);
        canvas.drawCircle(xStart, yesterdayLowY, borderWidth, textPaint);

        textPaint.setColor(tomorrowHighValid ? 0xffd50000 : 0xFFA0A0A0);
        canvas.drawCircle(xEnd, tomorrowHighY, borderWidth, textPaint);

        textPaint.setColor(tomorrowLowValid ? 0xff3f51b5 : 0xFFA0A0A0);
        canvas.drawCircle(xEnd, tomorrowLowY, borderWidth, textPaint);

        textPaint.setColor(todayHighValid ? 0xffd50000 : 0xFFA0A0A0);
        canvas.drawCircle(center.x, todayHighY, borderWidth, textPaint);

        textPaint.setColor(todayLowValid ? 0xff3f51b5 : 0xFFA0A0A0);
        canvas.drawCircle(center.x, todayLowY, borderWidth, textPaint);

        // Each call passes the low as the first label and the high as the second; yesterday's
        // labels go left of the dots, tomorrow's right and today's centred.
        drawLabels(canvas, (int)yesterdayLow, (int)yesterdayHigh, xStart, yesterdayLowY, yesterdayHighY, 0, yesterdayLowValid, yesterdayHighValid);
        drawLabels(canvas, (int)todayLow, (int)todayHigh, center.x, todayLowY, todayHighY, 2, todayLowValid, todayHighValid);
        drawLabels(canvas, (int)tomorrowLow, (int)tomorrowHigh, xEnd, tomorrowLowY, tomorrowHighY, 1, tomorrowLowValid, tomorrowHighValid);
    }

    // align: 0 = left of the point, 1 = right of the point, 2 = centered below/above the point.
    @SuppressLint("DefaultLocale")
    private void drawLabels(Canvas canvas, int tempFirst, int tempSecond, float xPos, float yFirst, float ySecond, int align, boolean validFirst, boolean validSecond) {
        textPaint.setColor(Color.BLACK);

        // An invalid value gets an empty label, which measures zero wide and draws nothing, so the
        // position maths below still works for it.
        String labelFirst = validFirst ? String.format("%d", tempFirst) : "";
        String labelSecond = validSecond ? String.format("%d", tempSecond) : "";

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float widthSecond = textPaint.measureText(labelSecond);
        float widthFirst = textPaint.measureText(labelFirst);

        float xFirst = xPos;
        float xSecond = xPos;
        float margin = dpToPx(context, 4);

        // if the two points are too close, draw the first label below and the second label above the point.
        if ((yFirst - ySecond) < textSize) {
            // yFirst is the low point, normally below the high one; when the gap is under one text
            // height, side labels would overlap, so this overrides any align. For example, points
            // at y 246 and 240 are 6 px apart, less than a 14sp text size, so the labels go below
            // and above.
            align = 2;
        }

        switch (align) {
            case 0:
                // Right-aligns each label so it ends two margins left of the point.
                xFirst = xPos - widthFirst - (2 * margin);
                xSecond = xPos - widthSecond - (2 * margin);
                // Font ascent is negative, so subtracting half of it lowers the baseline by half
                // the ascent height, roughly centring the digits on the point.
                yFirst = yFirst - fm.ascent / 2;
                ySecond = ySecond - fm.ascent / 2;
                break;

            case 1:
                xFirst = xPos + (2 * margin);
                xSecond = xPos + (2 * margin);
                yFirst = yFirst - fm.ascent / 2;
                ySecond = ySecond - fm.ascent / 2;
                break;

            case 2:
                xFirst = xPos - widthFirst / 2;
                xSecond = xPos - widthSecond / 2;
                // The low label drops below its point by one text height plus two margins. The
                // high label rises above its point by two margins plus the descent, leaving room
                // for descenders.
                yFirst = yFirst + textSize + (2 * margin);
                ySecond = ySecond - (2 * margin) - fm.descent;
                break;
        }

        canvas.drawText(labelFirst, xFirst, yFirst, textPaint);
        canvas.drawText(labelSecond, xSecond, ySecond, textPaint);
    }

    public static int dpToPx(Context context, float dp) {
        // Truncated to whole pixels by the int cast.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        // Multiplies by scaledDensity, so the user's font scale setting changes the result.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void setData(DailyForecast yesterday, DailyForecast today, DailyForecast tomorrow) {
        // A missing forecast sets both its values to the -999 sentinel that normalizeValues tests
        // for.
        if (yesterday == null) {
            yesterdayLow = -999;
            yesterdayHigh = -999;
        }
        else {
            yesterdayHigh = DailyForecast.parseTemperature(yesterday.highTemp);
            yesterdayLow = DailyForecast.parseTemperature(yesterday.lowTemp);
        }
        if (today == null) {
            todayLow = -999;
            todayHigh = -999;

        }
        else {
            todayHigh = DailyForecast.parseTemperature(today.highTemp);
            todayLow = DailyForecast.parseTemperature(today.lowTemp);
        }
        if (tomorrow == null) {
            tomorrowLow = -999;
            tomorrowHigh = -999;
        }
        else {
            tomorrowHigh = DailyForecast.parseTemperature(tomorrow.highTemp);
            tomorrowLow = DailyForecast.parseTemperature(tomorrow.lowTemp);
        }

        if (debug) {
            Log.d(TAG, String.format("Y : %f, %f", yesterdayHigh, yesterdayLow));
            Log.d(TAG, String.format("T : %f, %f", todayHigh, todayLow));
            Log.d(TAG, String.format("M : %f, %f", tomorrowHigh, tomorrowLow));
        }

        // normalizeValues later compares against exactly -999, so the sentinel has to pass through
        // this call unchanged.
        yesterdayHigh = WeatherUtils.roundFloatToInt(yesterdayHigh);
        yesterdayLow = WeatherUtils.roundFloatToInt(yesterdayLow);
        todayHigh = WeatherUtils.roundFloatToInt(todayHigh);
        todayLow = WeatherUtils.roundFloatToInt(todayLow);
        tomorrowHigh = WeatherUtils.roundFloatToInt(tomorrowHigh);
        tomorrowLow = WeatherUtils.roundFloatToInt(tomorrowLow);

        // Gaps are filled before layoutPoints so the minimum, maximum and average only see
        // plottable values.
        normalizeValues();

        // This is false when the view has no size yet; onDraw then retries.
        pointsLaidOut = layoutPoints();
    }

    /**
     * Fills each missing value from a neighbour so both lines get three plottable points. Today's
     * value is used first; without it, tomorrow's fills today and yesterday, and failing that,
     * yesterday's fills both others. With highs of -999, 20 and -999, yesterday and tomorrow both
     * become 20 while their flags stay false. Returns true only when both of today's values are
     * real.
     */
    public boolean normalizeValues() {
        yesterdayHighValid = (yesterdayHigh != -999);
        yesterdayLowValid = (yesterdayLow != -999);
        todayHighValid = (todayHigh != -999);
        todayLowValid = (todayLow != -999);
        tomorrowHighValid = (tomorrowHigh != -999);
        tomorrowLowValid = (tomorrowLow != -999);

        if (todayHighValid) {
            if (!yesterdayHighValid) {
                yesterdayHigh = todayHigh;
            }

            if (!tomorrowHighValid) {
                tomorrowHigh = todayHigh;
            }
        }
        else {
            // Tomorrow is valid on this branch, so only today and yesterday need filling.
            if (tomorrowHighValid) {
                todayHigh = tomorrowHigh;

                if (!yesterdayHighValid) {
                    yesterdayHigh = tomorrowHigh;

                }
            }
            else if (yesterdayHighValid) {
                todayHigh = yesterdayHigh;
                tomorrowHigh = yesterdayHigh;
            }
        }

        // Lows are filled in the same order as highs.
        if (todayLowValid) {
            if (!yesterdayLowValid) {
                yesterdayLow = todayLow;
            }

            if (!tomorrowLowValid) {
                tomorrowLow = todayLow;
            }
        }
        else {
            if (tomorrowLowValid) {
                todayLow = tomorrowLow;

                if (!yesterdayLowValid) {
                    yesterdayLow = tomorrowLow;

                }
            }
            else if (yesterdayLowValid) {
                todayLow = yesterdayLow;
                tomorrowLow = yesterdayLow;
            }
        }

        if (debug) {
            Log.d(TAG, "===================");
            Log.d(TAG, "Y validity : " + yesterdayLowValid + " : " + yesterdayHighValid);
            Log.d(TAG, "T validity : " + todayLowValid + " : " + todayHighValid);
            Log.d(TAG, "M validity : " + tomorrowLowValid + " : " + tomorrowHighValid);
        }

        return todayHighValid && todayLowValid;
    }

    private boolean layoutPoints() {
        // Sorting this copy yields the extremes without reordering the fields.
        float[] temps = new float[]{ yesterdayLow, yesterdayHigh, todayLow, todayHigh, tomorrowHigh, tomorrowLow };
        Arrays.sort(temps);

        float maxTemp = temps[temps.length - 1];
        float minTemp = temps[0];

        float range = maxTemp - minTemp;

        // Calculate the average temperature
        float avgTemp = (yesterdayLow + yesterdayHigh + todayLow + todayHigh + tomorrowHigh + tomorrowLow) / 6;

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Returns before any position is written, so the previous positions remain.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }

        // Scale factor
        float factor = (viewHeight - (textMargin * 2)) / (range + 1) / 2;

        // The factor spreads the range over half the height left after both text margins, and
        // range + 1 keeps it finite when all six values are equal. Since no value lies further
        // than range from the average, every point stays at least textMargin from the top and
        // bottom. Worked example: height 400, textMargin 50, lows 10/12/11 and highs 20/22/21 give
        // range 12 and factor 300/13/2 ≈ 11.54. The average is 16, so today's high of 22 lands at
        // 200 - (int)69.2 = 131 and its low of 12 at 200 + 46 = 246.
        float centerHeight = viewHeight / 2.0f;

        // Set the position of the point.
        yesterdayLowY = centerHeight - (int)((yesterdayLow - avgTemp) * factor);
        // Subtracting from the centre places values above the average higher on screen; the int
        // cast truncates each offset toward zero, which only moves points inward.
        yesterdayHighY = centerHeight - (int)((yesterdayHigh - avgTemp) * factor);

        todayLowY = centerHeight - (int)((todayLow - avgTemp) * factor);
        todayHighY = centerHeight - (int)((todayHigh - avgTemp) * factor);

        tomorrowLowY = centerHeight - (int)((tomorrowLow - avgTemp) * factor);
        tomorrowHighY = centerHeight - (int)((tomorrowHigh - avgTemp) * factor);

        if (debug) {
            Log.d(TAG, "AVG temp : " + avgTemp);
            Log.d(TAG, "Scale fa : " + factor);
            Log.d(TAG, String.format("Y : %f, %f", yesterdayHigh, yesterdayLow));
            Log.d(TAG, String.format("T : %f, %f", todayHigh, todayLow));
            Log.d(TAG, String.format("M : %f, %f", tomorrowHigh, tomorrowLow));
        }

        return true;
    }

    /**
     * True when at least one day has both a real low and a real high; if no day is complete,
     * onDraw draws nothing.
     */
    public boolean hasData() {
        return (yesterdayLowValid && yesterdayHighValid)
                || (todayLowValid && todayHighValid)
                || (tomorrowLowValid && tomorrowHighValid);
    }
}
