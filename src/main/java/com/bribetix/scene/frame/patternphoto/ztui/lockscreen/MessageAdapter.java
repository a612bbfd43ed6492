package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockscreenItem;
import com.bribetix.scene.frame.patternphoto.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's messages, newest first, one row per packageName. A tap sends
 * ITEM_CILICK_ACTION; a swipe (ItemTouchCallback) removes the row and sends DELETE_MESSAGE_ACTION.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private final Context context;
    private final List<LockscreenItem> items = new ArrayList<LockscreenItem>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /** A new package goes on top; a known one has its row replaced and moved to the top. */
    public void addOrUpdateMessage(LockscreenItem item) {
        LockscreenItem copy = new LockscreenItem();
        copy.copyFrom(item);
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).packageName, copy.packageName)) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        items.add(0, copy);
        notifyItemInserted(0);
    }

    public void removeMessage(int position) {
        if (position >= 0 && position < items.size()) {
            LockscreenItem item = items.remove(position);
            notifyItemRemoved(position);
            Intent intent = new Intent(Constants.DELETE_MESSAGE_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_PKGNAME_ID", item.packageName);
            context.sendBroadcast(intent);
        }
    }

    public void recycleBitmaps() {
        for (LockscreenItem item : items) {
            Bitmap thumbnail = item.thumbnail;
            item.thumbnail = null;
            if (thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_lock_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final LockscreenItem item = items.get(position);
        if (item.thumbnail != null && !item.thumbnail.isRecycled()) {
            holder.icon.setImageBitmap(item.thumbnail);
        } else {
            holder.icon.setImageDrawable(item.icon);
        }
        holder.title.setText(item.subtitle);
        holder.description.setText(item.description);
        holder.time.setText(DateFormat.getTimeFormat(context).format(item.timestamp));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Constants.ITEM_CILICK_ACTION);
                intent.setPackage(context.getPackageName());
                intent.putExtra("EXTRA_PKGNAME", item.actionUrl);
                intent.putExtra("EXTRA_NUMBER", item.title);
                context.sendBroadcast(intent);
            }
        });
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, description, time;

        MessageHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.message_icon);
            title = (TextView) view.findViewById(R.id.message_title);
            description = (TextView) view.findViewById(R.id.message_content);
            time = (TextView) view.findViewById(R.id.message_time);
        }
    }
}
