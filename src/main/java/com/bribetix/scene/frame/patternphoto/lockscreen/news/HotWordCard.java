/*
 * Fills a hot-word card from a NewsSection. bind picks ten random items, then renderCards builds
 * either three rows of three image tiles or four rows of two colored text tiles, with a search box
 * (layout mode 2) or the section title (other modes) above them. Tapping a tile or submitting the
 * search box goes through openResult, which either starts the browser activity or broadcasts an
 * open request, then posts an analytics report. A section with fewer than ten items shows an error
 * row instead. Each bind clears the container and rebuilds every row.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.SearchActivity;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;
import com.talvivia.android.browserlibrary.SoloBrowserActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HotWordCard {
	private LayoutInflater mInflater;
	private Context mContext;
	private View mRootView;
	private String channel;
	
	/**
	 * Link value that marks an item's description as a page URL to open directly; any other link
	 * value sends the keyword through the channel's search URL instead.
	 */
	private String webType = "webpage";
	
	/**
	 * 2 shows the search box prefilled with the tenth picked keyword; any other value shows the
	 * section title. It is read during bind, so set it before calling bind.
	 */
	private int layoutMode = 1;

	/**
	 * Text-tile backgrounds. Index 0 is the plain color that every text row gets once, and indexes
	 * 1–5 are the accent colors that pickColorIndexes draws without repeats.
	 */
	private int[] bgColors = new int[] {
			R.color.hot_word_text_bg_1,
			R.color.hot_word_text_bg_2,
			R.color.hot_word_text_bg_3,
			R.color.hot_word_text_bg_4,
			R.color.hot_word_text_bg_5,
			R.color.hot_word_text_bg_6
	};

	/**
	 * rootView must contain the search box, the title view and the hot_word_layout container.
	 * channel is handed to CommonUtils.formatWith together with each keyword to build the search
	 * URL.
	 */
	public HotWordCard(Context context, View rootView, String channel) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mRootView = rootView;
		this.channel = channel;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	/**
	 * Each call draws a fresh random pick, so the words shown change from one bind to the next.
	 */
	public void bind(NewsSection section) {
		renderCards(mRootView, section);
	}

	private void bindImageItem(final LinearLayout parent, ImageView imageView, TextView title, final NewsItem item) {
		// The item's getTitle value is loaded as the tile image and is also sent as the report's
		// image field; the keyword is the caption.
		Glide.with(mContext).load(item.getTitle()).into(imageView);
		title.setText(item.getKeyword());
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String query =
					CommonUtils.formatWith(channel, item.getKeyword());
				// The description is used as the URL only when it is non-empty and the link equals
				// webType. An item with link "webpage" and a description opens that page; any
				// other link, or an empty description, opens the keyword search.
				String url = TextUtils.isEmpty(item.getDescription()) || !item.getLink().equals(webType) ? query : item.getDescription();
				openResult(url, item.getKeyword(), item.getTitle());
			}
		});
	}

	/**
	 * mode 1 is the left tile of a row and mode 2 the right one; bgColorIndex indexes bgColors.
	 */
	private void bindTextItem(final RelativeLayout parent, TextView title, final NewsItem item, int mode, int bgColorIndex) {
		title.setText(item.getKeyword());
		// Only accent backgrounds switch the text to text_color_0; the plain first color keeps the
		// layout's own text color. The views are freshly inflated, so there is no earlier color to
		// reset.
		if (bgColors[bgColorIndex] != R.color.hot_word_text_bg_1) {
			title.setTextColor(mContext.getResources().getColor(R.color.text_color_0));
		}
		parent.setBackgroundColor(mContext.getResources().getColor(bgColors[bgColorIndex]));

		// Weight is the inverse of the keyword length. A 2-character word gets 0.5 and a
		// 4-character word 0.25, so the shorter word takes twice the share of the row's spare
		// width. An empty keyword keeps 1.0.
		float weight = 1.0f;
		if (item.getKeyword().length() > 0) {
			weight = 1.0f / item.getKeyword().length();
		}

		// Half the margin goes on each outer and inner side. Left tiles drop their left margin and
		// right tiles drop their right one, so two tiles meet with a full margin between them; a
		// 16px dimension gives 8px per side.
		int margins = mContext.getResources().getDimensionPixelOffset(R.dimen.hot_word_margin) / 2;
		// The cast requires each tile to sit directly inside a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
		params.weight = weight;
		if (mode == 1) {
			params.setMargins(0, margins, margins, margins);
		} else {
			params.setMargins(margins, margins, 0, margins);
		}
		parent.setLayoutParams(params);

		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String query =
										CommonUtils.formatWith(channel, item.getKeyword());
				String url = TextUtils.isEmpty(item.getDescription()) || !item.getLink().equals(webType) ? query : item.getDescription();
				openResult(url, item.getKeyword(), item.getTitle());
			}
		});
	}

	private void renderCards(View rootView, NewsSection section) {
		SparseArray<NewsItem> items = null;
		String title = "";
		if (section != null) {
			items = pickRandomItems(section.getItems());
			title = section.getTitle();
		}
		View search = rootView.findViewById(R.id.solo_search_box);
		TextView titleView = (TextView) rootView.findViewById(R.id.hot_word_card_title);
		LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.hot_word_layout);
		// Removes the rows from any earlier bind before new ones are added.
		parent.removeAllViews();
		boolean showLoadFailed = false;
		if (items != null) {
			if (layoutMode == 2) {
				search.setVisibility(View.VISIBLE);
				final EditText searchEdit = (EditText) search.findViewById(R.id.solo_scene_search_edit);
				// Key 9 is the one pick that neither tile layout uses (image tiles take 0–8, text
				// tiles 0–7), so it fills the search box.
				searchEdit.setText(items.get(9).getKeyword());
				searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						// IME_NULL covers a hardware Enter key. Done and next also run the search
						// with the text typed, and returning true consumes the action.
						if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_NEXT) {
							String url = CommonUtils.formatWith(channel, searchEdit.getText().toString());
							// An empty keywordType means the report carries no image value.
							openResult(url, searchEdit.getText().toString(), "");
							handled = true;
						}
						return handled;
					}
				});
				search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click on the box itself runs the same search as the keyboard action.
						String url = CommonUtils.formatWith(channel, searchEdit.getText().toString());
						openResult(url, searchEdit.getText().toString(), "");
					}
				});
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			}
			// Image tiles are used only when the first nine picks all report isRead true; a single
			// false falls back to text tiles.
			if (allHaveImages(items)) {
				//显示图
				for (int i = 0; i < 3; i++) {
					// Row i takes items 3i to 3i+2, so row 2 takes items 6, 7 and 8.
					int index1 = i * 3;
					int index2 = i * 3 + 1;
					int index3 = i * 3 + 2;
					NewsItem itemOne = items.get(index1);
					NewsItem itemTwo = items.get(index2);
					NewsItem itemThree = items.get(index3);

					LinearLayout card = (LinearLayout) inflateLayout(R.layout.item_hot_word_image);
					LinearLayout layoutOne = (LinearLayout) card.findViewById(R.id.hot_word_layout_one);
					ImageView imageOne = (ImageView) card.findViewById(R.id.hot_word_image_one);
					TextView textOne = (TextView) card.findViewById(R.id.hot_word_title_one);
					bindImageItem(layoutOne, imageOne, textOne, itemOne);

					LinearLayout layoutTwo = (LinearLayout) card.findViewById(R.id.hot_word_layout_two);
					ImageView imageTwo = (ImageView) card.findViewById(R.id.hot_word_image_two);
					TextView textTwo = (TextView) card.findViewById(R.id.hot_word_title_two);
					bindImageItem(layoutTwo, imageTwo, textTwo, itemTwo);

					LinearLayout layoutThree = (LinearLayout) card.findViewById(R.id.hot_word_layout_three);
					ImageView imageThree = (ImageView) card.findViewById(R.id.hot_word_image_three);
					TextView textThree = (TextView) card.findViewById(R.id.hot_word_title_three);
					bindImageItem(layoutThree, imageThree, textThree, itemThree);

					parent.addView(card);
				}
			} else {
				//显示字
				int[] bgs = pickColorIndexes(7);
				// i steps through 0, 2, 4 and 6; at i = 8 the check 10 <= 9 fails. Items 0–7 fill
				// four rows, and item 8 is not shown here.
				for (int i = 0; i + 2 <= 9; i = i + 2) {
					NewsItem itemOne = items.get(i);
					NewsItem itemTwo = items.get(i + 1);

					LinearLayout card = (LinearLayout) inflateLayout(R.layout.item_hot_word_text);
					RelativeLayout layoutOne = (RelativeLayout) card.findViewById(R.id.hot_word_layout_one);
					TextView textOne = (TextView) card.findViewById(R.id.hot_word_title_one);
					// Both tiles of a row take their colors from the same pair in bgs, so each row
					// has one plain tile and one accent tile.
					bindTextItem(layoutOne, textOne, itemOne, 1, bgs[i]);

					RelativeLayout layoutTwo = (RelativeLayout) card.findViewById(R.id.hot_word_layout_two);
					TextView textTwo = (TextView) card.findViewById(R.id.hot_word_title_two);
					bindTextItem(layoutTwo, textTwo, itemTwo, 2, bgs[i + 1]);

					parent.addView(card);
				}
			}
		} else {
			showLoadFailed = true;
		}
		// Reached only for a null section or an item list that is null or holds fewer than ten entries.
		if (showLoadFailed) {
			// The header views are hidden so that only the error row shows.
			if (search != null) {
				search.setVisibility(View.GONE);
			}
			if (titleView != null) {
				titleView.setVisibility(View.GONE);
			}
			LinearLayout card = (LinearLayout) inflateLayout(R.layout.item_hot_word_error);
			parent.addView(card);
		}
	}

	/**
	 * Returns ten distinct entries under keys 0–9. Source entries are looked up by index, so their
	 * keys must run from 0 to size-1, and a gap yields a null item. A source with fewer than ten
	 * entries returns null, because the retry loop ends only on an unpicked index.
	 */
	private SparseArray<NewsItem> pickRandomItems(SparseArray<NewsItem> items) {
		if (items == null || items.size() < 10) {
			return null;
		}
		SparseArray<NewsItem> picked = new SparseArray<NewsItem>();
		boolean[] pickFlags = new boolean[items.size()];
		for (int i = 0; i < 10; i++) {
			Random random = new Random();
			int index = random.nextInt(items.size());
			while (pickFlags[index]) {
				index = random.nextInt(items.size());
			}
			pickFlags[index] = true;
			picked.append(i, items.get(index));
		}
		return picked;
	}
	
	/**
	 * Checks only keys 0–8, the nine tiles the image layout shows. The loop either returns false
	 * early or runs all nine times, so reaching the end always returns true.
	 */
	private boolean allHaveImages(SparseArray<NewsItem> items) {
		boolean have = false;
		for (int i = 0; i < 9; i++) {
			if (!items.get(i).isRead()) {
				return false;
			} else {
				have = true;
			}
		}
		return have;
	}
	
	/**
	 * keywordType becomes the report's image field: tiles pass the item's getTitle value and the
	 * search box passes an empty string. In a SearchActivity the browser activity starts directly.
	 * In any other context, a broadcast with EXTRA_ACTION_NEWS 0 asks for the URL to be opened;
	 * NewsBrowser uses the same action with 1 to close.
	 */
	public void openResult(String url, String keyword, String keywordType) {
		if (mContext instanceof SearchActivity) {
			SoloBrowserActivity.start(mContext, 200,
					url, keyword, "GOOGLE_SUGGEST", keyword);
		} else {
			Intent intent = new Intent("ACTION_NEWS_PATTERNPHOTO");
			intent.putExtra("EXTRA_ACTION_NEWS", 0);
			intent.putExtra("EXTRA_NEWS_URL", url);
			intent.putExtra("EXTRA_NEWS_TITLE", keyword);
			mContext.sendBroadcast(intent);
		}
		// The report is queued after navigation starts, on both paths.
		reportSearch(keyword, keywordType);
	}

	private View inflateLayout(int layoutRes) {
		// With a null root, the rows get their layout params from parent.addView rather than from
		// the attributes on their XML root.
		return mInflater.inflate(layoutRes, null);
	}

	@SuppressLint("UseValueOf")
	private int[] pickColorIndexes(int pickCount) {
		int[] colorIndexes = new int[pickCount + 1];
		int[] secondColorIndexes = new int[2];
		boolean[] pickFlags = new boolean[bgColors.length];
		for(int i = 0; i + 2 <= pickCount + 1; i = i + 2) {
			Random random = new Random();
			int colorIndex = random.nextInt(bgColors.length);
			// Index 0 is redrawn so the plain color is never picked as the accent.
			while (colorIndex == 0 || pickFlags[colorIndex]) {
				colorIndex = random.nextInt(bgColors.length);
			}
			pickFlags[colorIndex] = true;

			secondColorIndexes[0] = colorIndex;
			secondColorIndexes[1] = 0;

			random = new Random();
			// A random 0 or 1 decides whether the accent goes on the first or the second tile of
			// the pair.
			int index2 = random.nextInt(secondColorIndexes.length);
			colorIndexes[i] = secondColorIndexes[index2];
			if (index2 == 0) {
				colorIndexes[i + 1] = secondColorIndexes[index2 + 1];
			} else {
				colorIndexes[i + 1] = secondColorIndexes[index2 - 1];
			}
		}
		return colorIndexes;
	}

	/**
	 * Posts (Volley method 1) title and keyword, both set to the keyword, plus image when it is
	 * non-empty and a fixed product value. Responses and errors are ignored, and any exception
	 * while building or queuing the request is dropped, so reporting cannot stop a result from
	 * opening.
	 */
	private void reportSearch(final String title, final String image) {
		try {
			StringRequest stringRequest = new StringRequest(1,
					"http://api.example/analytics/search/hotword",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("title", title);
					params.put("keyword", title);
					if (!TextUtils.isEmpty(image)) {
						params.put("image", image);
					}
					params.put("product", "YOUR_PRODUCT_ID");
					return params;
				}
			};
			VolleyManager.getInstance().getRequestQueue().add(stringRequest);
		} catch (Exception e) {
		}
	}
}
