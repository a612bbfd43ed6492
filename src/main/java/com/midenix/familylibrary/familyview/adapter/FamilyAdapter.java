/*
 * RecyclerView adapter that shows a title row at position 0 followed by one card per AppInfo, so
 * every card position is one more than its list index. Each card loads its cover, icon and flag
 * images with Glide, shows its texts, and marks whether the app is installed. On click, it
 * notifies the listener, then either launches the installed app or calls AppUtils.openAppStore
 * with the app's click URL.
 */
package com.midenix.familylibrary.familyview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.model.AppInfo;
import com.midenix.familylibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context ;
  /**
   * Starts empty, so only the title row is shown before any data arrives.
   */
  private List<AppInfo> apps = new ArrayList<>();
  private OnItemClickListener listener ;

  public interface OnItemClickListener{
    void onItemClick(String appId);
  }

  public FamilyAdapter(Context context) {
    this.context = context;
  }

  public void setApps(List<AppInfo> apps){
    // Keeps the caller's list reference, and notifyDataSetChanged rebinds every row, including the
    // title.
    this.apps = apps;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder ;
    // View type 0 is the title row from getItemViewType; any other type becomes an app card.
    switch (viewType){
      case 0:
        View headView = LayoutInflater.from(context).inflate(R.layout.family_title_item,parent,false);
        holder = new TitleViewHolder(headView);
        break;
      default:
        View itemView = LayoutInflater.from(context).inflate(R.layout.family_item, parent, false);
        holder = new ItemViewHolder(itemView);
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Title rows have nothing to bind. With three apps, getItemCount is 4, and position 3 reads
    // apps.get(2).
    if(holder instanceof ItemViewHolder) {
      // position 0 is the title row
      final AppInfo appInfo = apps.get(position-1);
      // A null entry skips binding, so a recycled card keeps whatever it showed last.
      if(appInfo!=null){

        ItemViewHolder itemViewHolder = (ItemViewHolder)holder ;
        // One options object serves all three images: centre-cropped, the same placeholder while
        // loading and on error, high priority, and a disk cache of the decoded resource.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.family_loading_normal_bg)
            .error(R.drawable.family_loading_normal_bg)
            .priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Only the cover image fades in; the icon and flag appear without a transition.
        com.bumptech.glide.Glide.with(context).load(appInfo.getCoverImageUrl()).apply(options).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(itemViewHolder.mainImage);

        com.bumptech.glide.Glide.with(context).load(appInfo.getIconUrl()).apply(options).into(itemViewHolder.iconImage);

        com.bumptech.glide.Glide.with(context).load(appInfo.getSubIconUrl()).apply(options).into(itemViewHolder.flagImage);

        itemViewHolder.titleText.setText(appInfo.getTitle());
        itemViewHolder.flagText.setText(appInfo.getSubTitle());
        itemViewHolder.descriptionText.setText(appInfo.getDescription());

        final String appId = appInfo.getAppId();
        // Installation is checked when the row binds, so the click handler uses that state even if
        // the app is installed or removed later.
        final boolean installed = AppUtils.isAppInstalled(context,appInfo.getAppId());
        Drawable installDrawable = installed ?
            ContextCompat.getDrawable(context,R.mipmap.family_install_icon):
            ContextCompat.getDrawable(context,R.mipmap.family_uninstall_icon);
        itemViewHolder.installImage.setImageDrawable(installDrawable);

        // Each bind replaces the previous click listener, so a recycled view always acts on the
        // app it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // The listener is optional and runs before the launch or store action.
            if(listener!=null){
              listener.onItemClick(appId);
            }

            // open the app if installed, otherwise follow its click url
            if(installed){
              AppUtils.launchApp(context,appId);
            }else {
              AppUtils.openAppStore(context,appInfo.getClickUrl(),appId);
            }
          }
        });

      }

    }
  }

  @Override
  public int getItemViewType(int position) {
    // Position 0 gives type 0 (title), and positions 1 and up give type 1 (app card).
    return position == 0 ? 0 : 1;
  }

  @Override
  public int getItemCount() {
    // Adds one row for the title, so an empty list still gives a count of 1.
    return apps.size() + 1;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Looks up the card's views once, when the card is inflated, so binding does not search the view
   * tree again.
   */
  private class ItemViewHolder extends RecyclerView.ViewHolder{

    ImageView mainImage ;
    ImageView installImage ;
    ImageView iconImage ;
    TextView titleText ;
    ImageView flagImage ;
    TextView flagText ;
    TextView descriptionText ;

    public ItemViewHolder(View itemView) {
      super(itemView);

      mainImage = itemView.findViewById(R.id.family_main_img);
      iconImage = itemView.findViewById(R.id.family_item_icon_img);
      titleText = itemView.findViewById(R.id.family_item_title_text);
      flagImage = itemView.findViewById(R.id.family_item_flag_img);
      flagText = itemView.findViewById(R.id.family_item_flag_text);
      descriptionText = itemView.findViewById(R.id.family_item_description_text);
      installImage = itemView.findViewById(R.id.family_item_whether_install_img);
    }
  }

  /**
   * The title row's layout is static, so its holder keeps no view references.
   */
  private class TitleViewHolder extends RecyclerView.ViewHolder{

    public TitleViewHolder(View itemView) {
      super(itemView);
    }
  }
}
