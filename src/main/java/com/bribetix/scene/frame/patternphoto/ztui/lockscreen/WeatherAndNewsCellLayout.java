/*
 * Builds the lock-screen page that shows the current weather, a three-day forecast and a news list
 * with pull-to-refresh. Inflation finds the child views, shows placeholders and then fills in
 * whatever weather and news the application already holds. A refresh starts the weather update
 * service and the NewsLoader, and their callbacks either rebind the views or re-render the news.
 * Scrolling the news list between 0 and newsTopOffset drives one progress value that slides the
 * city title, shrinks and shifts the weather block and fades the forecast row. The touching,
 * scrolling, scrollingDown and animating flags, set by onScroll and onTouch, decide whether that
 * header follows the finger or snaps to an edge.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsCardBuilder;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsLoader;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherHelper;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherUpdateService;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ObservableScrollView;
import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;

public class WeatherAndNewsCellLayout extends CellLayout implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        NewsLoader.ContentListener, ObservableScrollView.ScrollViewListener {

    /**
     * The field is static, so one timestamp throttles clicks across every instance of this layout.
     */
    private static long lastClickTime;

    private View weatherStatusBar;
    private ImageView headBack;
    private TextView cityTitle;
    private ImageView settingButton;
    private WeatherView weatherLayout;
    private LinearLayout weatherMore;
    private WeatherViewSmall weatherLayoutOne;
    private WeatherViewSmall weatherLayoutTwo;
    private WeatherViewSmall weatherLayoutThree;

    private SwipeRefreshLayout refreshLayout;
    private ObservableScrollView newsScrollView;
    private LinearLayout newsList;

    private WeatherHelper weatherData;
    private NewsCardBuilder newsLoader;
    private NewsLoader weatherUpdater;

    private boolean showNews;
    private int statusBarHeight = LockerUtils.getStatusBarHeight(context);
    private int pageIndicatorHeight;
    private int titleMargin;
    private int weatherCurrentHeight;

    private boolean touching = false;
    private boolean scrolling = false;
    private boolean scrollingDown = false;
    private boolean animating = false;

    private int scrollY;
    private int touchSlop;
    /**
     * This is the scroll distance, padding plus margin, at which the header is fully collapsed;
     * every progress calculation divides by it or compares against it.
     */
    private int newsTopOffset;
    private ValueAnimator titleAnimator;
    private ScrollAnimatorUpdateListener scrollUpdateListener;

    private boolean useCache;
    private String searchUrl;

    public WeatherAndNewsCellLayout(Context context) {
        this(context, null);
    }

    public WeatherAndNewsCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherAndNewsCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        weatherData = LockerApplication.weatherHelper;
        pageIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.pageindicator_height);
        titleMargin = getResources().getDimensionPixelSize(R.dimen.weather_title_margin);
        weatherCurrentHeight = getResources().getDimensionPixelSize(R.dimen.weather_current_height);
        newsTopOffset = getResources().getDimensionPixelSize(R.dimen.news_padding_top) +
                getResources().getDimensionPixelSize(R.dimen.news_margin_top);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        scrollUpdateListener = new ScrollAnimatorUpdateListener();

        useCache = true;
        // The search URL template is read from settings, with a built-in default, and later passed
        // to the card builder in initNews.
        searchUrl = settings.getString("scene_search_url", "http://www.searchthis.com/web?mgct=sb&o=YOUR_PARTNER_ID&q=%s");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the card builder and releases the NewsLoader singleton, whose listener initNews
        // pointed at this view.
        if (newsLoader != null)
            newsLoader.reset();

        if (weatherUpdater != null) {
            weatherUpdater.release();
        }
    }

    private void findViews() {
        weatherStatusBar = findViewById(R.id.weather_status_bar);
        headBack = (ImageView) findViewById(R.id.head_back);
        cityTitle = (TextView) findViewById(R.id.head_city_title);
        settingButton = (ImageView) findViewById(R.id.head_setting);
        weatherLayout = (WeatherView) findViewById(R.id.weather_layout);
        weatherMore = (LinearLayout) findViewById(R.id.weather_more);
        weatherLayoutOne = (WeatherViewSmall) findViewById(R.id.weather_layout_one);
        weatherLayoutTwo = (WeatherViewSmall) findViewById(R.id.weather_layout_two);
        weatherLayoutThree = (WeatherViewSmall) findViewById(R.id.weather_layout_three);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        newsScrollView = (ObservableScrollView) findViewById(R.id.news_scrollview);
        newsList = (LinearLayout) findViewById(R.id.news_list);

        // The spacer's height is set to the status bar height and the params are set again so the
        // new height is applied.
        weatherStatusBar.getLayoutParams().height = statusBarHeight;
        weatherStatusBar.setLayoutParams(weatherStatusBar.getLayoutParams());

        headBack.setOnClickListener(this);
        cityTitle.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        // The weather and news setup reads the fields found above, so it has to come after the
        // lookups.
        initWeatherViews();

        refreshLayout.setColorSchemeColors(-12548109, -1424845, -147706,
                -12548109, -13587886, -1424845);
        refreshLayout.setOnRefreshListener(this);

        newsScrollView.setScrollViewListener(this);
        initNews();
    }

    private void initWeatherViews() {
        weatherLayout.setCurrentVisibility(View.GONE);

        // Until data is bound, each forecast cell shows only a weekday label for values 1 to 3, a
        // not-available icon and a horizontal divider.
        weatherLayoutOne.setTextWeek(1);
        weatherLayoutOne.setFutureImage(R.drawable.weather_icon_small_not_available);
        weatherLayoutOne.setFutureVisibility(View.GONE);
        weatherLayoutOne.setVerticalViewVisibility(View.GONE);
        weatherLayoutOne.setHorizontalViewVisibility(View.INVISIBLE);

        weatherLayoutTwo.setTextWeek(2);
        weatherLayoutTwo.setFutureImage(R.drawable.weather_icon_small_not_available);
        weatherLayoutTwo.setFutureVisibility(View.GONE);
        weatherLayoutTwo.setVerticalViewVisibility(View.GONE);
        weatherLayoutTwo.setHorizontalViewVisibility(View.INVISIBLE);

        weatherLayoutThree.setTextWeek(3);
        weatherLayoutThree.setFutureImage(R.drawable.weather_icon_small_not_available);
        weatherLayoutThree.setFutureVisibility(View.GONE);
        weatherLayoutThree.setVerticalViewVisibility(View.GONE);
        weatherLayoutThree.setHorizontalViewVisibility(View.INVISIBLE);

        // This overwrites the placeholders only when the application already holds weather data.
        bindWeatherData();
    }

    private void initNews() {
        weatherUpdater = NewsLoader.getInstance();
        weatherUpdater.setContentListener(this);

        newsLoader = new NewsCardBuilder(context, newsList, useCache);
        newsLoader.setCardTitle(searchUrl);
        newsLoader.setCompact(showNews);
        newsLoader.renderNewsList(LockerApplication.newsItems, LockerApplication.newsHelper);
        newsLoader.setListener(new NewsCardBuilder.ActionListener() {
            @Override
            public void onAction() {
                openPackage("EXTRA_ADS_URL");
            }
        });
    }

    private void bindWeatherData() {
        // When weatherData is null the placeholders stay. Otherwise forecast entries 1 to 3 are
        // read, so the list must hold at least four days.
        if (weatherData != null) {
            cityTitle.setText(weatherData.getCityName());

            weatherLayout.setWeatherInfo(weatherData);
            weatherLayout.setCurrentVisibility(View.VISIBLE);

            weatherLayoutOne.setWeatherInfo(weatherData.getForecastDays().get(1));
            weatherLayoutOne.setFutureVisibility(View.VISIBLE);
            weatherLayoutOne.setVerticalViewVisibility(View.INVISIBLE);

            weatherLayoutTwo.setWeatherInfo(weatherData.getForecastDays().get(2));
            weatherLayoutTwo.setFutureVisibility(View.VISIBLE);
            weatherLayoutTwo.setVerticalViewVisibility(View.INVISIBLE);

            weatherLayoutThree.setWeatherInfo(weatherData.getForecastDays().get(3));
            weatherLayoutThree.setFutureVisibility(View.VISIBLE);
            weatherLayoutThree.setVerticalViewVisibility(View.INVISIBLE);
        }
    }

    public void refreshWeather() {
        // This runs at most once per day, and only with a network (see shouldRefreshOnOpen). It
        // shows the spinner before starting the requests.
        if (shouldRefreshOnOpen(context)) {
            refreshLayout.setRefreshing(true);
            requestRefresh();
        }
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        requestRefresh();
    }

    public void reloadWeather() {
        stopRefreshing();
        // The application's helper is read again because the update service may have replaced it
        // since construction.
        weatherData = LockerApplication.weatherHelper;
        bindWeatherData();
    }

    @Override
    public void onContentSuccess(int contentCode) {
        // The spinner is stopped on any result, but the list is re-rendered only for code 200.
        stopRefreshing();

        if (contentCode == 200)
            newsLoader.renderNewsList(LockerApplication.newsItems, LockerApplication.newsHelper);
    }

    @Override
    public void onContentFailure(int contentCode) {
        // When the request fails with code 200, only the hot words are refreshed and the rendered
        // list is kept.
        if (contentCode == 200) {
            newsLoader.updateHotWord(LockerApplication.newsHelper);
        }
    }

    private void requestRefresh() {
        WeatherUpdateService.startUpdate(LockerApplication.getInstance(), true);

        // The spinner started before these requests is cleared by onContentSuccess or
        // reloadWeather.
        weatherUpdater.loadNews(context);
        weatherUpdater.loadHotWords(context, 0);
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on the city title (which matches no case), goes through the
        // double-click throttle first.
        if (isDoubleClick()) return;

        switch (v.getId()) {
            case R.id.head_back:
                if (workSpace != null)
                    workSpace.switchScreen(workSpace.getScreenOrder()
                            .indexOfValue(3), workSpace.getScreenOrder().indexOfValue(2));
                break;
            case R.id.head_setting:
                openPackage("com.bribetix.scene.frame.patternphoto.activity.WeatherSettingActivity");
                break;
        }
    }

    private void openPackage(String pkgUrl) {
        // The extra carries either an activity class name or the "EXTRA_ADS_URL" key; whoever
        // receives the broadcast acts on it.
        Intent i = new Intent(Constants.UNLOCK_APP_ACTION);
        i.putExtra("EXTRA_PKGNAME", pkgUrl);
        context.sendBroadcast(i);
    }

    @Override
    public void onScroll(ObservableScrollView scrollView, int l, int t, int oldL, int oldT) {
        scrollY = t;

        // A move counts as scrolling only when it covers more than the touch slop since the
        // previous callback, so slow drags or the tail of a fling read as not scrolling.
        scrolling = Math.abs(t - oldT) > touchSlop;
        scrollingDown = t > oldT;

        // Inside the collapse zone the header follows the list while a finger is down or the list
        // is moving fast; otherwise it snaps, unless a snap is already running.
        if (scrollY < newsTopOffset) {
            if (scrolling || touching) {
                applyScrollProgress(scrollY);
            } else if (!scrolling && !animating) {
                snapToEdge();
            }
        } else if (oldT < newsTopOffset) {
            // If one jump carries the list past the offset, the header is set to its fully
            // collapsed state rather than left partway.
            applyScrollProgress(newsTopOffset);
        }

    }

    @Override
    public void onTouch(MotionEvent e) {
        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_UP:
                touching = false;
                // On release the header snaps only if the list isn't still moving fast; a slower
                // scroll callback can snap it later.
                if (!scrolling && !animating)
                    snapToEdge();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                // Down and move events clear animating, so a new drag can take over from a snap
                // animation and a later release may snap again.
                animating = false;
                touching = true;
                break;
        }
    }

    public boolean isTouchingNews() {
        // This is true only while a finger is down and the list is away from its top.
        return touching && scrollY != 0;
    }

    private void snapToEdge() {
        final int min = newsTopOffset;

        // The threshold depends on direction. With an offset of 100, a release at 60 while moving
        // up snaps to 0 and at 70 snaps to 100. While moving down, 30 snaps to 0 and 40 snaps to
        // 100. A position at or past the offset stays put.
        if (!scrollingDown) {
            if (scrollY < min * 0.65) {
                animateScrollTo(scrollY, 0);
            } else if (scrollY < min) {
                animateScrollTo(scrollY, min);
            }
        } else {
            if (scrollY < min * 0.35) {
                animateScrollTo(scrollY, 0);
            } else if (scrollY < min) {
                animateScrollTo(scrollY, min);
            }
        }
    }

    private synchronized void animateScrollTo(int start, int end) {
        // Only one snap runs at a time. animating is set here and cleared only in onTouch, not
        // when the animation ends.
        if (!animating) {
            animating = true;
            if (titleAnimator != null) {
                titleAnimator.cancel();
                titleAnimator = null;
            }
            // The animation runs for 80 ms at a constant rate from the current scroll position to
            // the target edge.
            titleAnimator = ValueAnimator.ofInt(start, end);
            titleAnimator.setInterpolator(new LinearInterpolator());
            titleAnimator.setDuration(80);
            titleAnimator.addUpdateListener(scrollUpdateListener);
            titleAnimator.start();
        }
    }

    private class ScrollAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (Integer) animation.getAnimatedValue();
            // Each frame moves the header and scrolls the list to the same value, so the two stay
            // in step during a snap.
            applyScrollProgress(value);

            newsScrollView.smoothScrollTo(0, value);
        }
    }

    private void applyScrollProgress(int progress) {
        moveTitle(progress);
        moveWeather(progress);

        fadeMoreButton(progress);
    }

    private void moveTitle(int progress) {
        float min = newsTopOffset;
        float transX = getTitleTranslationX();

        // The title slides in proportion to progress and is capped at its full shift: with an
        // offset of 200 and a shift of 150, progress 100 gives 75.
        float scrollX = transX * progress / min;
        scrollX = scrollX > transX ? transX : scrollX;
        ViewHelper.setTranslationX(cityTitle, scrollX);
    }

    private void moveWeather(int progress) {
        float min = newsTopOffset;
        float transX = getWeatherTranslationX();
        float transY = getWeatherTranslationY();

        float distance = progress + transY * 4.0f;
        // At progress 0 the first value is 1. It falls with progress, by progress / (4 ×
        // translationY), and is floored at 0.5.
        float gap = 2.0f - distance / (transY * 4.0f);
        float alpha = gap < 0.5f ? 0.5f : gap;

        float scrollX = transX * progress / min;
        scrollX = scrollX > transX ? transX : scrollX;
        float scrollY = transY * progress / min;
        scrollY = scrollY > transY ? transY : scrollY;

        // The scale runs from 1 at progress 0 to 2 at full collapse, so the second argument goes
        // from 1 to 0.
        float scale = (scrollY + transY) / transY;
        weatherLayout.applyTransform(alpha, 2.0f - scale, scrollX, scrollY);
    }

    private void fadeMoreButton(int progress) {
        int height = weatherMore.getHeight();

        progress = progress > height ? height : progress;
        // This gives an alpha of 1 − progress / height: with height 100, progress 40 gives 0.6,
        // and anything at or past the height gives 0.
        float alpha = (float) (height + progress) / height;
        weatherMore.setAlpha(2.0f - alpha);
    }

    private float getWeatherTranslationY() {
        // This is half of the current-weather height minus half the high/low text height plus the
        // page indicator height.
        float height = weatherCurrentHeight - weatherLayout.getWeatherTHighAndLowMinHigh() + pageIndicatorHeight;
        return height / 2;
    }

    private float getWeatherTranslationX() {
        // Sizes read through getWidth are 0 before the first layout pass, so a shift computed
        // earlier leaves those terms out.
        float width = lockManager.screenWidth -
                weatherLayout.getWeatherImageMinWidth() -
                headBack.getWidth() -
                settingButton.getWidth() -
                weatherLayout.getWeatherTemperatureMinWidth() -
                titleMargin * 4;
        return width / 2;
    }

    private float getTitleTranslationX() {
        // With a 1080 px screen, 120 px buttons, a 300 px title and 20 px margins, this gives
        // (1080 − 120 − 300 − 120 − 80) / 2 = 230.
        return (lockManager.screenWidth - headBack.getWidth() - cityTitle.getWidth()
                - settingButton.getWidth() - titleMargin * 4) / 2;
    }

    private boolean shouldRefreshOnOpen(Context ctx) {
        try {
            long beforeTime = prefs.getLong("LAST_TIME_OF_OPEN_RIGHT_SCREEN", 0L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(beforeTime);
            // Only the day-of-year numbers are compared, and the time is saved only when a refresh
            // is allowed, so a day without network still allows a later try. Any exception counts
            // as no refresh.
            if (calendar.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR) && DeviceUtils.isNetworkAvailable(ctx)) {
                prefs.putLong("LAST_TIME_OF_OPEN_RIGHT_SCREEN", System.currentTimeMillis());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long timeGap = now - lastClickTime;
        // A gap of 0 ms or a negative gap doesn't count. A rejected click leaves the stored time
        // unchanged, so the 800 ms window runs from the last accepted click.
        if (0L < timeGap && timeGap < 800L) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }
    }

}
