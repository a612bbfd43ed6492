/*
 * Lets the user search for a weather city by name or leave automatic location on, storing the
 * choice in preferences. Each edit of the search box posts a delayed message to SearchHandler,
 * which calls search. That call clears the previous results, cancels any running CitySearchTask
 * and starts a new one on the thread pool. The task's results fill cities and cityNames, which
 * stay aligned by index so a tapped list position maps to its CityInfo in selectCity. Picking a
 * city saves its name and id and unchecks auto-location, and finish requests a weather update when
 * the location setting has changed.
 */
package com.bribetix.scene.frame.patternphoto.activity.plugin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.CityInfo;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.CityWeatherSearcher;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherSearcher;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherUpdateService;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;
import com.bribetix.scene.frame.patternphoto.ztui.WeakHandler;
import com.bribetix.scene.frame.patternphoto.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityActivity extends BaseLockActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ListView searchList;
    private EditText searchEdit;
    private TextView searchStatusText;
    private ImageView closeSearchImage;
    private WeatherSearcher weatherSearcher;
    private ArrayAdapter cityAdapter;
    /**
     * Display names shown by cityAdapter. Entry i belongs to entry i of cities, because
     * showResults drops any city without a display name from both lists.
     */
    private List<String> cityNames;
    private List<CityInfo> cities;
    /**
     * Name of the city picked in this session; startSearch uses it to skip searching when the box
     * is filled with that name.
     */
    private String customCity;
    /**
     * Auto-location preference as read in onCreate and not updated afterwards, so finish can
     * compare it with the stored value to detect a change.
     */
    private boolean autoLocate;
    private SwitchButton autoLocateSwitch;
    private CitySearchTask searchTask;
    private InputMethodManager inputMethodManager;
    private View autoLocateLayout;
    private SearchHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_city);
        weatherSearcher = new CityWeatherSearcher(WeatherCityActivity.this);
        handler = new SearchHandler(this);
        cities = new ArrayList<CityInfo>();
        cityNames = new ArrayList<String>();
        // The input method service may be absent, in which case selectCity skips hiding the
        // keyboard.
        Object obj = getSystemService("input_method");
        if (obj != null)
            inputMethodManager = (InputMethodManager) obj;

        searchEdit = (EditText) findViewById(R.id.search_editview);
        closeSearchImage = (ImageView) findViewById(R.id.close_search_image);
        searchList = (ListView) findViewById(R.id.search_listview);
        autoLocateLayout = findViewById(R.id.auto_locate_layout);
        autoLocateSwitch = (SwitchButton) findViewById(R.id.auto_locate);
        searchStatusText = (TextView) findViewById(R.id.search_statu_text);
        closeSearchImage.setOnClickListener(this);
        autoLocateLayout.setOnClickListener(this);
        // Auto-location defaults to on when the preference has never been written; the same
        // default is used wherever it is read.
        autoLocate = PrefHelper.getBoolean("WEATHER_AUTO_LOCATION", true);
        autoLocateSwitch.setChecked(autoLocate);
        autoLocateSwitch.setOnCheckedChangeListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null)
                    return;
                // Search only after typing has paused for 400 ms
                handler.removeMessages(1001);
                handler.sendMessageDelayed(handler.obtainMessage(1001, s.toString()), 400);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The adapter wraps cityNames directly, so changes to that list appear after
        // notifyDataSetChanged.
        cityAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, cityNames);
        searchList.setAdapter(cityAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectCity(position);
            }
        });
    }

    /**
     * Called from SearchHandler about 400 ms after the last edit. The reset must come first so
     * stale results and an older task never mix with the new search.
     */
    public void search(String key) {
        setupToolbar();
        startSearch(key);
    }

    private void setupToolbar() {
        // A cancelled AsyncTask does not deliver onPostExecute, so a slow earlier search cannot
        // replace newer results.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
            searchTask = null;
        }
        cities.clear();
        cityNames.clear();
        cityAdapter.notifyDataSetChanged();
        // Called after the lists are cleared, so the auto-locate row becomes visible again.
        setStatus("");
    }

    private void startSearch(String key) {
        // An empty key only swaps the icon back to the search icon; no task runs and the list
        // stays empty.
        if (TextUtils.isEmpty(key)) {
            closeSearchImage.setImageResource(R.drawable.ic_search);
        } else {
            closeSearchImage.setImageResource(R.drawable.ic_close);
            // A key that ends with customCity is skipped. selectCity puts the chosen name into the
            // box, which fires the text watcher, and this check stops that from starting a new
            // search. For example, after choosing Paris the delayed search for "Paris" only clears
            // the list.
            if (TextUtils.isEmpty(customCity) || (!TextUtils.isEmpty(customCity) && !key.endsWith(customCity))) {
                searchTask = new CitySearchTask();
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
                // The status shows the search_ing string followed by the key until showResults
                // replaces it.
                setStatus(getResources().getString(R.string.search_ing) + " " + key);
            }
        }
    }

    private void setStatus(String string) {
        searchStatusText.setText(string);
        // The auto-locate row is visible only while the result list is empty; INVISIBLE keeps its
        // layout space.
        if (cityNames.isEmpty()) {
            autoLocateLayout.setVisibility(View.VISIBLE);
        } else {
            autoLocateLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void selectCity(int index) {
        // Any exception, such as an index past the current list, is swallowed and the selection is
        // dropped.
        try {
            if (cities == null)
                return;
            String name = cities.get(index).name;
            String id = cities.get(index).id;
            // Entries missing a name or id are ignored, so no half-filled location is saved.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                return;
            }
            customCity = name;
            PrefHelper.putString("WEATHER_CUSTOME_LOCATION_NAME", name);
            PrefHelper.putString("WEATHER_CUSTOME_LOCATION_ID", id);
            searchEdit.setText(name);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
            // Unchecks the switch so the screen shows auto-location off alongside the chosen city.
            autoLocateSwitch.setChecked(false);
            setStatus("");
            ToastUtils.showToastText(this, getResources().getString(R.string.custome_locate) + " " + name);
        } catch (Exception e) {

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean autoLocate) {
        // Only the auto-locate switch writes the preference. The parameter shadows the field,
        // which keeps its onCreate value.
        if (compoundButton.getId() == R.id.auto_locate) {
            PrefHelper.putBoolean("WEATHER_AUTO_LOCATION", autoLocate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_search_image:
                // Clearing the text also posts a delayed empty search through the text watcher;
                // the direct reset empties the list at once.
                searchEdit.setText("");
                setupToolbar();
                break;
            case R.id.auto_locate_layout:
                // Tapping the row flips the switch based on the stored preference rather than the
                // switch's own state.
                if (PrefHelper.getBoolean("WEATHER_AUTO_LOCATION", true)) {
                    autoLocateSwitch.setChecked(false);
                } else {
                    autoLocateSwitch.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void finish() {
        // An update is requested in two cases: auto-location was off on entry and a city was
        // picked, or the stored auto-location value now differs from the one read in onCreate. For
        // example, entering with it on and leaving with it off gives true != false, so the update
        // runs.
        if ((autoLocate == false && !TextUtils.isEmpty(customCity)) || autoLocate != PrefHelper.getBoolean("WEATHER_AUTO_LOCATION", true)) {
            setResult(RESULT_OK);
            WeatherUpdateService.startUpdate(this, true);
        }
        super.finish();
    }

    private class CitySearchTask extends AsyncTask<String, Integer, List<CityInfo>> {
        @Override
        protected List<CityInfo> doInBackground(String... google) {

            return search(google);
        }

        @Override
        protected void onPostExecute(List<CityInfo> result) {

            showResults(result);
        }

        protected List<CityInfo> search(String... google) {

            List<CityInfo> cities = null;
            // A blank key yields null, which showResults treats as no results.
            if (!TextUtils.isEmpty(google[0])) {

                cities = weatherSearcher.searchCities(google[0]);
            }
            return cities;
        }

        protected void showResults(List<CityInfo> result) {
            super.onPostExecute(result);
            if (!isCancelled()) {

                // A null result leaves the lists as setupToolbar cleared them, and the status
                // becomes the unknown string.
                if (result != null) {
                    cities.clear();
                    cities.addAll(result);
                    cityNames.clear();
                    for (CityInfo city : result) {
                        // Cities without a display name are removed from cities as well, keeping
                        // both lists index-aligned for selectCity.
                        if (TextUtils.isEmpty(city.displayName)) {
                            cities.remove(city);
                            continue;
                        }
                        cityNames.add(city.displayName);
                    }
                }
                cityAdapter.notifyDataSetChanged();
                // The unknown string is shown whenever nothing usable came back, including a null
                // result or one where every entry lacked a display name.
                if (cityNames.isEmpty()) {
                    setStatus(getResources().getString(R.string.unknown));
                } else {
                    setStatus("");
                }
            }
        }
    }

    /**
     * Routes message 1001, which carries the search text, to the owning activity's search. A null
     * owner or null text drops the message.
     */
    public static class SearchHandler extends WeakHandler {

        public SearchHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void onMessage(Object owner, Message msg) {
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    if (msg.obj != null) {
                        ((WeatherCityActivity) owner).search((String) msg.obj);
                    }
                    break;
            }
        }
    }
}
