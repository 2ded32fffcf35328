/*
 * Builds the single-value current-weather widget. updateWidget picks the plain or shadow layout
 * and sets the click target. It toggles the progress view and binds the title and either the
 * current weather or, when that preference hides it, the forecast. It then applies sizes and
 * colours and sends the views for wc.widgetId. Only three text views and the background are
 * styled.
 */
package org.brivelor.app.weather.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

public class CurrentOneWidgetProvider extends AbstractWeatherWidget {
    private static final String TAG = "CurrentOneWidgetProvider";

    /**
     * The click behaviour is set before the try block, so it stays in place on the pushed views
     * even when a later bind throws.
     */
    @Override
    public void updateWidget(Context mContext, AppWidgetManager mAppWidgetManager, final WidgetConfig wc,
                             boolean isShowProgress, boolean isFontChanged) {
        Logger.logCall(TAG);
        RemoteViews remoteViews = createRemoteViews(mContext, 0);
        // Only wc is checked, because createRemoteViews always returns a RemoteViews.
        if (wc == null) {
            Logger.log(TAG, "Invalid parameter. widgetInfo : " + wc +
                    " remoteView : " + remoteViews);
            return;
        }

        WidgetHelper.setWidgetClickBehavior(mContext, wc, remoteViews, R.id.widget_background, R.id.widget_title, AppPrefs.getWidgetClickAction(mContext));

        int visibility = isShowProgress ? View.VISIBLE : View.GONE;

        try {
            remoteViews.setViewVisibility(R.id.progress, visibility);

            bindTitle(mContext, remoteViews, wc, false);
            // This widget passes true to both bind calls, while the title is bound with false.
            if (AppPrefs.isCurrentWeatherHidden(mContext)) {
                bindForecast(mContext, remoteViews, wc, true);
            } else {
                bindCurrentWeather(mContext, remoteViews, wc, true);
            }

            applyTextSizes(mContext, remoteViews);
            applyColors(mContext, remoteViews, wc.fgColor, wc.bgColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Instruct the widget manager to update the widget
        mAppWidgetManager.updateAppWidget(wc.widgetId, remoteViews);
    }

    /**
     * widgetProviderCode is ignored; only the shadow preference selects the layout.
     */
    public RemoteViews createRemoteViews(Context mContext, int widgetProviderCode) {
        RemoteViews remoteView = null;

        if (AppPrefs.isShadowShown(mContext)) {
            remoteView = new RemoteViews(mContext
                    .getPackageName(), R.layout.widget_current_one_shadow);
        } else {
            remoteView = new RemoteViews(mContext
                    .getPackageName(), R.layout.widget_current_one);
        }

        return remoteView;
    }

    @Override
    protected void applyColors(Context mContext, RemoteViews remoteView, int textColor, int backgroundColor) {
        remoteView.setTextColor(R.id.widget_title, textColor);
        remoteView.setTextColor(R.id.widget_temp, textColor);
        remoteView.setTextColor(R.id.widget_report_time, textColor);
        // The background colour is applied by method name through setInt, because RemoteViews has
        // no direct setter for it.
        remoteView.setInt(R.id.widget_background, "setBackgroundColor", backgroundColor);
    }

    @Override
    protected void applyTextSizes(Context mContext, RemoteViews remoteView) {
        Resources resources = mContext.getResources();
        float density = resources.getDisplayMetrics().density;
        float sizeDiff = AppPrefs.getFontSizeDiff(mContext);

        // The title reuses the time-text dimension. The temperature base comes from
        // getDimensionPixelSize, which rounds to whole pixels, and all three views receive the
        // full size difference.
        scaleTextSize(remoteView, R.id.widget_report_time, resources.getDimension(R.dimen.widget_one_time_text), density, sizeDiff);
        scaleTextSize(remoteView, R.id.widget_title, resources.getDimension(R.dimen.widget_one_time_text), density, sizeDiff);
        scaleTextSize(remoteView, R.id.widget_temp, resources.getDimensionPixelSize(R.dimen.widget_one_temp_text), density, sizeDiff);
    }
}
