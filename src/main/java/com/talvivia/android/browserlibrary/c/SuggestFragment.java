/*
 * Shows a search box with a live suggestion list. Each text change cancels any running lookup and,
 * for non-empty trimmed input, starts a background fetch whose JSON reply is parsed into
 * SuggestItem rows. The adapter shares the fragment's suggestions list, so that list is changed in
 * place and then notifyDataSetChanged is called. Picking a row, pressing the IME search action or
 * tapping the outer layout hides the keyboard and hands an item, or null, to the host
 * SoloBrowserActivity. The fragment must be built through newInstance, because onActivityCreated
 * reads its arguments and casts the host.
 */
package com.talvivia.android.browserlibrary.c;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivia.android.browserlibrary.R;
import com.talvivia.android.browserlibrary.SoloBrowserActivity;
import com.talvivia.android.browserlibrary.a.SuggestWordAdapter;
import com.talvivia.android.browserlibrary.b.SuggestItem;
import com.talvivia.android.browserlibrary.util.SuggestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SuggestFragment extends Fragment implements View.OnClickListener {

    public static String TAG = SuggestFragment.class.getName();
    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static String ARG_HOT_WORD = "FRAGMENT_HOT_WORD_KEY";
    private static String ARG_SUGGEST = "SUGGEST_KEY";

    private View rootView;
    private FrameLayout searchLayout;
    private EditText searchBox;
    private ImageView clearButton;
    private ListView wordList;
    private LinearLayout suggestBox;

    /**
     * The initial text put in the search box; submitting that same text sends null instead of a
     * new item.
     */
    private String hotWord;
    private String suggestSource;
    private SuggestWordAdapter adapter;

    private SoloBrowserActivity activity;
    /**
     * Passed to the adapter by reference, so clearing or refilling it changes what the list shows
     * once notifyDataSetChanged runs.
     */
    private List<SuggestItem> suggestions;
    /**
     * The most recently started lookup; cancelSuggestTask sets it back to null.
     */
    private SuggestTask suggestTask;

    public SuggestFragment() {
        suggestions = new ArrayList<>();
    }

    /**
     * Builds the string stored with each item. The default builder is used unless the source
     * equals the special key checked here, in which case that source's builder replaces it; a null
     * source gets the default.
     */
    private String getSuggestText(String source, String word) {
        String url = SuggestService.getText(activity, word);
        if ("BAIDU_SUGGEST".equals(source)) {
            url = SuggestService.getBaiduText(activity, word);
        }
        return url;
    }

    /**
     * Makes the same source choice as getSuggestText, but for the address the background task
     * fetches from.
     */
    private String getSuggestUrl(String source, String word) {
        String url = SuggestService.getUrl(activity, word);
        if ("BAIDU_SUGGEST".equals(source)) {
            url = SuggestService.getBaiduUrl(activity, word);
        }
        return url;
    }

    /**
     * Only hides the list; showing happens in parseSuggestions. A reply with zero words therefore
     * collapses the list, while a failed parse leaves the previous rows on screen.
     */
    private void updateSuggestVisibility() {
        if (suggestions.size() == 0) {
            wordList.setVisibility(View.GONE);
            suggestBox.setBackgroundResource(R.drawable.nbt_libs_browser_suggest_edit_bg);
        }
    }

    // The response is a JSON array whose second element holds the suggested words.
    private void parseSuggestions(String result) {
        try {
            // A reply that fails to parse, including a null one from a failed fetch, ends in the
            // empty catch and leaves the old suggestions in place.
            JSONArray json = new JSONArray(result);
            if (json.optString(0) != null) {
                JSONArray array = json.getJSONArray(1);
                if (array != null) {
                    String[] words = new String[array.length()];
                    // The list is cleared only after index 1 is known to be an array, so a bad
                    // reply never empties it. For a reply like ["ab",["abc","abd"]], two items are
                    // built: abc and abd.
                    suggestions.clear();
                    for (int i = 0; i < words.length; i++) {
                        words[i] = array.optString(i);
                        SuggestItem item = new SuggestItem();
                        item.setWord(words[i]);
                        item.setUrl(getSuggestText(suggestSource, words[i]));
                        suggestions.add(item);
                    }
                    // The rows are shown and the box switches to its upper background even when
                    // zero words arrive; updateSuggestVisibility then hides them again.
                    wordList.setVisibility(View.VISIBLE);
                    suggestBox.setBackgroundResource(R.drawable.nbt_libs_browser_suggest_word_up_bg);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nbt_libs_browser_fragment_suggest_word, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This cast throws unless the host activity is a SoloBrowserActivity.
        activity = (SoloBrowserActivity) getActivity();
        searchLayout = (FrameLayout) rootView.findViewById(R.id.search_fragment_layout);
        searchBox = (EditText) rootView.findViewById(R.id.search_box_et);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_search_word);
        suggestBox = (LinearLayout) rootView.findViewById(R.id.suggest_box_layout);
        wordList = (ListView) rootView.findViewById(R.id.search_word_list);
        // getArguments is null unless newInstance or setArguments was used, and reading from it
        // would then throw.
        hotWord = getArguments().getString(ARG_HOT_WORD);
        suggestSource = getArguments().getString(ARG_SUGGEST);
        // The text is set before the watcher is attached, so the initial hot word does not start a
        // lookup.
        searchBox.setText(hotWord);
        searchBox.requestFocus();
        searchBox.addTextChangedListener(new SearchTextWatcher());
        showKeyboard();
        searchLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        adapter = new SuggestWordAdapter(activity, suggestions);
        wordList.setAdapter(adapter);
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The position indexes the same list the adapter shows; any exception from an
                    // out-of-range index is swallowed.
                    SuggestItem item = suggestions.get(i);
                    submitWord(item);
                } catch (Exception e) {}
            }
        });
        adapter.setListener(new SuggestWordAdapter.SuggestSelectListener() {
            @Override
            public void onWordSelected(String word) {
                if (!TextUtils.isEmpty(word)) {
                    // Copying the word into the box fires the watcher, which starts a fresh lookup
                    // for it; the cursor is then moved to the end.
                    searchBox.setText(word);
                    searchBox.setSelection(word.length());
                }
            }
        });
        searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = String.valueOf(searchBox.getText());
                    // Unchanged hot-word text submits null. Any other text, even empty, becomes a
                    // new item built the same way parsed rows are.
                    if (!query.equals(hotWord)) {
                        SuggestItem item = new SuggestItem();
                        item.setWord(query);
                        item.setUrl(getSuggestText(suggestSource, query));
                        submitWord(item);
                    } else {
                        submitWord(null);
                    }
                    // Only the search action returns true, so other actions keep their default
                    // handling.
                    handle = true;
                }
                return handle;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_fragment_layout) {
            // Tapping the surrounding layout submits null, the same as submitting the untouched
            // hot word.
            submitWord(null);
        } else if (id == R.id.clear_search_word) {
            resetSearch(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host's options menu is opened, then any pending lookup is cancelled so its result is
        // not delivered to this fragment.
        activity.openOptionsMenu();
        cancelSuggestTask();
    }

    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }

    /**
     * Every submit path goes through here, so the keyboard is hidden before the host receives the
     * item; null is passed for the hot-word and outside-tap cases.
     */
    private void submitWord(SuggestItem item) {
        hideKeyboard();
        activity.onSuggestionPicked(item);
    }

    /**
     * With clear false, called from the watcher once the input is already empty, the text is left
     * alone. With true, setText fires the watcher, which cancels any lookup and repeats this
     * reset.
     */
    private void resetSearch(boolean clear) {
        if (clear) {
            searchBox.setText("");
        }
        clearButton.setVisibility(View.INVISIBLE);
        suggestions.clear();
        adapter.notifyDataSetChanged();
        wordList.setVisibility(View.GONE);
        suggestBox.setBackgroundResource(R.drawable.nbt_libs_browser_suggest_edit_bg);
    }

    /**
     * Only a task that is not already cancelled gets cancelled and forgotten. cancel(true) may
     * interrupt the fetch thread, and AsyncTask then skips onPostExecute.
     */
    private void cancelSuggestTask() {
        if (suggestTask != null) {
            if (!suggestTask.isCancelled()) {
                suggestTask.cancel(true);
                suggestTask = null;
            }
        }
    }

    /**
     * Empty input starts nothing.
     */
    private void startSuggestTask(String word) {
        if (!TextUtils.isEmpty(word)) {
            suggestTask = new SuggestTask();
            suggestTask.execute(new String[]{word});
        }
    }

    /**
     * Raw AsyncTask: the word arrives as a one-element String array, and the fetched body comes
     * back as an Object that is cast to String.
     */
    private class SuggestTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadSuggestions((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            onSuggestionsLoaded((String) object);
        }

        protected String loadSuggestions(String... params) {
            String word = params[0];
            String url = getSuggestUrl(suggestSource, word);
            String result = null;
            try {
                // A failed fetch is logged and returns null, which parseSuggestions then fails to
                // parse.
                result = SuggestService.fetch(url, suggestSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Reached through onPostExecute on the main thread, so it can update the views.
         */
        protected void onSuggestionsLoaded(String result) {
            super.onPostExecute(result);
            parseSuggestions(result);
            updateSuggestVisibility();
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String input = String.valueOf(editable).trim();
                // The input is trimmed first, so whitespace-only text counts as empty and resets
                // the list without clearing the box.
                if (TextUtils.isEmpty(input) || input.length() == 0) {
                    cancelSuggestTask();
                    resetSearch(false);
                } else {
                    // The previous lookup is cancelled before a new one starts, so an older reply
                    // cannot overwrite the rows for newer text.
                    cancelSuggestTask();
                    clearButton.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(input)) {
                        startSuggestTask(input);
                    }
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Stores both values as fragment arguments, which are kept when the fragment is re-created and
     * are read in onActivityCreated.
     */
    public static SuggestFragment newInstance(String hotWord, String suggest) {
        SuggestFragment fragment = new SuggestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOT_WORD, hotWord);
        args.putString(ARG_SUGGEST, suggest);
        fragment.setArguments(args);
        return fragment;
    }
}
