/*
 * Builds the news card views inside a given LinearLayout. renderNewsList writes an optional
 * hot-word header and one view per shown feed into the container, or a single error view when
 * there are no feeds. It then trims leftover children and, if any feed was shown, requests an ad.
 * Views go into numbered child slots through placeView, which replaces whatever already sits at an
 * index, so repeated renders reuse the container rather than clearing it. The hot-word card can
 * also be rendered or refreshed on its own. Ad clicks reach the ActionListener, news taps go out
 * as a broadcast, and reset detaches the listener and pauses the ad loader that every builder
 * shares.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;
import com.talvivia.android.lib.ad.interstitial.InterstitialCallback;
import com.talvivia.android.lib.ad.interstitial.ViewClickListener;
import com.talvivia.android.lib.ad.render.AdViewRenderer;
import com.talvivia.android.lib.callback.ViewCallback;

import java.util.ArrayList;

public class NewsCardBuilder {

    private String cardTitle;
    private ActionListener listener;

    private HotWordCard hotWordCard;
    /**
     * Static, so one ad loader is shared by every builder; it is created on the first ad request
     * and paused by reset on any instance.
     */
    private static ViewClickListener adLoader;

    /**
     * When true, child 0 belongs to another view: list rendering starts at slot 1 and
     * renderHotWord places no card.
     */
    private boolean compact;
    /**
     * Fixed at construction; decides whether renderNewsList puts a hot-word card before the feeds,
     * and moves the ad to index 2.
     */
    private boolean hotWordEnabled;
    private boolean pending = false;

    private Context context;
    private LayoutInflater inflater;
    private LinearLayout container;
    /**
     * Renders loaded ads into the ad card layout; it is handed the shared loader each time an ad
     * view is built.
     */
    private AdViewRenderer adRenderer;

    public NewsCardBuilder(Context context, LinearLayout container, boolean hotWordEnabled) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.container = container;
        this.hotWordEnabled = hotWordEnabled;
        this.adRenderer = new AdViewRenderer(this.context);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    /**
     * Each placed view advances position, so after the loop position counts the slots this render
     * owns; in non-compact mode with hot words and two shown feeds it ends at 3.
     */
    public void renderNewsList(SparseArray<NewsFeed> newsItems, NewsSection section) {
        // In compact mode the first slot of the container is left untouched
        int position = compact ? 1 : 0;
        boolean adPending = false;
        // A null or empty list places only the error view, with no hot-word card; the empty click
        // handler still makes the view clickable.
        if (newsItems == null || (newsItems != null && newsItems.size() == 0)) {
            View errorView = inflateLayout(R.layout.news_list_item_error);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            if (errorView != null) {
                placeView(errorView, position++);
            }
        } else {
            if (hotWordEnabled) {
                View hotWordView = inflateLayout(R.layout.hot_word_item);
                if (hotWordView != null) {
                    hotWordCard = new HotWordCard(context, hotWordView, cardTitle);
                    hotWordCard.bind(section);
                    placeView(hotWordView, position++);
                }
            }
            // get(i) looks up by key, so this walks the feeds in order only because the loader
            // appends them under keys 0 to size - 1.
            for (int i = 0; i < newsItems.size(); i++) {
                final NewsFeed newsItem = newsItems.get(i);
                View view = null;
                // Only feeds with priority 5 are shown; any other value yields no view and takes
                // no slot. The loader fills priority from the item's content_id field.
                switch (newsItem.getPriority()) {
                    case 5:
                        view = buildNewsItem(newsItem);
                        break;
                    default:
                        view = null;
                        break;
                }
                if (view != null) {
                    placeView(view, position++);
                    // An ad is requested only when at least one feed view was placed.
                    adPending = true;
                }
            }
        }
        // Removes children left from a longer earlier render: with 6 children and position 3,
        // removeViews(3, 3) drops indexes 3 to 5.
        if (position < container.getChildCount()) {
            container.removeViews(position, container.getChildCount() - position);
        }
        if (adPending) {
            // Runs after trimming, so the ad index is computed against the final child count. The
            // ad arrives later and is inserted with addView, so a later render replaces or trims
            // it like any other child.
            loadAds();
        }
    }

    /**
     * Shows only the hot-word card. Outside compact mode the card replaces slot 0 and every later
     * child is removed. In compact mode nothing is inflated and everything after slot 0 is
     * removed, keeping the caller's view. If inflation yields null, position drops to 0 and the
     * container is emptied.
     */
    public void renderHotWord(NewsSection section) {
        int position = 1;
        if (!compact) {
            View hotWordView = inflateLayout(R.layout.hot_word_item);
            if (hotWordView != null) {
                hotWordCard = new HotWordCard(context, hotWordView, cardTitle);
                hotWordCard.bind(section);
                placeView(hotWordView, 0);
            } else {
                position = 0;
            }
        }
        if (position < container.getChildCount()) {
            container.removeViews(position, container.getChildCount() - position);
        }
    }

    /**
     * Rebinds the card from the last render without touching the container; does nothing before
     * any hot-word card exists.
     */
    public void updateHotWord(NewsSection section) {
        if (hotWordCard != null) {
            hotWordCard.bind(section);
        }
    }

    /**
     * Any exception while requesting or placing the ad is swallowed, so a failed ad leaves the
     * list as it is.
     */
    private void loadAds() {
        try {
            if (adLoader == null) {
                adLoader = new ViewClickListener();
            }
            adLoader.load(context, "YOUR_AD_SLOT_ID", new InterstitialCallback() {

                @Override
                public void onLoaded(com.pingstart.adsdk.h.a_2 ad) {
                    try {
                        int adPosition;
                        final View ads = buildAdView(ad);
                        if (ads != null) {
                            // The ad follows the first item, or the second one when a header card is shown
                            adPosition = 1;
                            // Clamping lets addView append when the container is short: with one
                            // child, index 1 equals the child count and the ad goes last.
                            if (adPosition >= container.getChildCount()) {
                                adPosition = container.getChildCount();
                            }
                            // With neither flag set the ad stays at index 1. If either compact or
                            // hot words is on, it goes to index 2, again clamped; for example,
                            // with 5 children in compact mode it lands at index 2.
                            if (!hotWordEnabled && !compact) {
                                if (compact && hotWordEnabled) {
                                    adPosition = 3;
                                    if (adPosition >= container.getChildCount()) {
                                        adPosition = container.getChildCount();
                                    }
                                }
                            } else {
                                adPosition = 2;
                                if (adPosition >= container.getChildCount()) {
                                    adPosition = container.getChildCount();
                                }
                            }
                            container.addView(ads, adPosition);
                        }
                    } catch (Exception ignored) {}
                }

                @Override
                public void onError(String errorCode) {

                }

                @Override
                public void onClicked() {
                    // A click first reports to the ActionListener, if one is set, then shows the
                    // toast.
                    notifyListener();
                    ToastUtils.showToast(context, R.string.open_market);
                }
            });
        } catch (Exception ignored) {}
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAction();
        }
    }

    /**
     * Inflates the ad card and renders the ad's content into its CardView using the shared loader;
     * the view callback is set after rendering and does nothing with what it receives.
     */
    private View buildAdView(com.pingstart.adsdk.h.a_2 ad) {
        View view = inflateLayout(R.layout.news_list_item_type_ads);
        CardView adContainer = (CardView) view.findViewById(R.id.new_list_ad_contain);
        adRenderer.setAdLoader(adLoader);
        adRenderer.render(ad, adContainer, R.layout.news_list_item_type_ads_content);
        adRenderer.setViewCallback(new ViewCallback() {
            @Override
            public void onReady(String s, ViewGroup viewGroup) {

            }
        });
        return view;
    }

    /**
     * Picks the layout from the feed's total, which the loader reads from the item's layout field:
     * 0 is text only, 1 a big image, 2 a small image, 3 an image row. Any other value returns
     * null, so the caller skips the feed. The second switch then runs the binder that matches the
     * inflated layout.
     */
    private View buildNewsItem(final NewsFeed feed) {
        View view = null;
        switch (feed.getTotal()) {
            case 0:
                view = inflateLayout(R.layout.news_list_item_type_news_none);
                break;
            case 1:
                view = inflateLayout(R.layout.news_list_item_type_news_bigone);
                break;
            case 2:
                view = inflateLayout(R.layout.news_list_item_type_news_smallone);
                break;
            case 3:
                view = inflateLayout(R.layout.news_list_item_type_news_more);
                break;
            default:
                break;
        }
        if (view == null) {
            return null;
        }
        TextView newsSource = (TextView) view.findViewById(R.id.tv_news_item_news_source);
        TextView newsHots = (TextView) view.findViewById(R.id.tv_news_item_news_hots);
        // The source label shows the summary and the hot count shows the weight, which the loader
        // fills from the source and viewed fields.
        newsSource.setText(feed.getSummary());
        newsHots.setText(new Integer(feed.getWeight()).toString());
        switch (feed.getTotal()) {
            case 0:
                bindTextNews(view, feed);
                break;
            case 1:
                bindBigImage(view, feed);
                break;
            case 2:
                bindSmallImage(view, feed);
                break;
            case 3:
                bindMultiImages(view, feed);
                break;
            default:
                break;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // URL and title come from the feed captured when the view was built.
                sendNewsBroadcast(feed.getUrl(), feed.getTitle());
            }
        });
        return view;
    }

    private void bindTextNews(View parent, NewsFeed newsItem) {
        TextView newsTextTitle = (TextView) parent.findViewById(R.id.tv_news_item_news_title);
        TextView source = (TextView) parent.findViewById(R.id.tv_news_item_news_description);
        newsTextTitle.setText(newsItem.getTitle());
        source.setText(newsItem.getAuthor());
    }

    private void bindBigImage(View parent, NewsFeed newsItem) {
        TextView bigNewsTextTitle = (TextView) parent.findViewById(R.id.tv_news_item_news_title);
        ImageView bigImageView = (ImageView) parent.findViewById(R.id.iv_news_item_news_thumbnail);
        bigNewsTextTitle.setText(newsItem.getTitle());
        // The thumbnail is loaded only when exactly one image is attached; with none or several,
        // the image view is left as inflated.
        if (newsItem.getItems().size() == 1) {
            NewsImage image = newsItem.getItems().get(0);
            String url = image.getUrl();
            com.bumptech.glide.Glide.with(context).load(url).into(bigImageView);
        }
    }

    private void bindSmallImage(View parent, NewsFeed newsItem) {
        TextView smallNewsTextTitle = (TextView) parent.findViewById(R.id.tv_news_item_news_title);
        ImageView smallImageView = (ImageView) parent.findViewById(R.id.iv_news_item_news_thumbnail);
        smallNewsTextTitle.setText(newsItem.getTitle());
        if (newsItem.getItems().size() == 1) {
            NewsImage image = newsItem.getItems().get(0);
            String url = image.getUrl();
            com.bumptech.glide.Glide.with(context)
                    .load(url).into(smallImageView);

        }
    }

    /**
     * Rebuilds the image row from scratch: each image gets an equal-weight, full-height,
     * center-cropped view, with a 10-pixel spacer between neighbours, so n images give 2n - 1
     * children.
     */
    private void bindMultiImages(View parent, NewsFeed newsFeed) {
        LinearLayout container = (LinearLayout) parent.findViewById(R.id.ll_news_item_news_image);
        TextView title = (TextView) parent.findViewById(R.id.tv_news_item_news_title);
        title.setText(newsFeed.getTitle());
        container.removeAllViews();
        try {
            // Any exception, including one from this cast, is swallowed and leaves the row with
            // whatever views were added before it.
            ArrayList<NewsImage> newsImages = (ArrayList<NewsImage>) newsFeed.getItems();
            if (newsImages != null) {
                for (int i = 0; i < newsImages.size(); i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    container.addView(imageView);
                    if (i != newsImages.size() - 1) {
                        View spaceView = new View(context);
                        spaceView.setLayoutParams(new LinearLayout.LayoutParams(10, 0));
                        container.addView(spaceView);
                    }
                }
                // The second pass skips spacers and assigns images in order: for 3 images the
                // children are image, spacer, image, spacer, image, and pos goes 0, 1, 2.
                int pos = 0;
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        NewsImage image = newsImages.get(pos);
                        String url = image.getUrl();
                        com.bumptech.glide.Glide.with(context)
                                .load(url)
                                .into(imageView);
                        pos++;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Takes effect on the next render; views already placed are not moved.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Inflated with no parent, so the root's layout attributes are not applied against the
     * container; addView then supplies the container's default layout parameters.
     */
    private View inflateLayout(int layoutId) {
        return inflater.inflate(layoutId, null);
    }

    /**
     * Replaces the child at index, or appends when index equals the child count; a null view only
     * removes. Renders fill slots one after another from their start, which keeps index within the
     * child count.
     */
    private void placeView(View view, int index) {
        if (container.getChildAt(index) != null) {
            container.removeViewAt(index);
        }
        if (view != null) {
            container.addView(view, index);
        }
    }

    /**
     * Sends the news URL and title in a broadcast, with the action extra set to 0.
     */
    private void sendNewsBroadcast(String url, String title) {
        Intent intent = new Intent("ACTION_NEWS_PATTERNPHOTO");
        intent.putExtra("EXTRA_ACTION_NEWS", 0);
        intent.putExtra("EXTRA_NEWS_URL", url);
        intent.putExtra("EXTRA_NEWS_TITLE", title);
        context.sendBroadcast(intent);
    }

    /**
     * Detaches the listener so ad clicks no longer report, and pauses the static ad loader, which
     * affects every builder.
     */
    public void reset() {
        setListener(null);
        if (adLoader != null) {
            adLoader.pause();
        }
    }

    /**
     * Notified when an ad is clicked.
     */
    public interface ActionListener {
        void onAction();
    }
}
