/*
 * Shows a battery icon chosen by charge level, a charging marker and the level as a percentage. On
 * attach it reads the last stored level and status from BatteryPreferences, defaulting to 40 and
 * unknown, and draws them; onBatteryChanged then pushes live updates. The child views are looked
 * up in onFinishInflate, so the setters work only after inflation.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BatteryPreferences;
import com.bribetix.scene.frame.patternphoto.receiver.BatteryMonitor;

public class LockPluginBatteryView extends RelativeLayout {
    private ImageView batteryImage;
    private ImageView chargingIcon;
    private TextView levelText;
    
    private Context appContext;
    private int batteryLevel, batteryStatus;
    
	private BatteryPreferences settings;
	private ScreenConfig screen;
	
	public LockPluginBatteryView(Context context)    
	{    	
		this(context, null);
	}

    public LockPluginBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        settings = BatteryPreferences.getInstance(appContext);
        screen = ScreenConfig.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        batteryImage = (ImageView) findViewById(R.id.battery_image);
        chargingIcon = (ImageView) findViewById(R.id.battery_charg_stat);
        levelText = (TextView) findViewById(R.id.battery_text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        batteryLevel = settings.getInt("BATTERY_LEVEL", 40);
        batteryStatus = settings.getInt("BATTERY_STATUS", BatteryManager.BATTERY_STATUS_UNKNOWN);
        updateBatteryIcon();
    }
    
    public void setTextsize(float size)
    {
    	levelText.setTextSize(size);
    }
    
    public void setTextColor(int color)
    {
    	// The color tints the battery image as well as the text.
    	batteryImage.setColorFilter(color);
    	levelText.setTextColor(color);
    }
    
    /**
     * Icons are size wide and three times as tall, doubled at density 2 or more; size 10 at
     * density 3 gives 20 by 60.
     */
    public void setImagesize(float size)
    {
    	final int np = screen.screenDensity >= 2.0f ? 2 : 1;
    	final int batleySize = (int) size;
        LayoutParams params = new LayoutParams(batleySize * np, batleySize * 3 * np);
        batteryImage.setLayoutParams(params);
        chargingIcon.setLayoutParams(new LayoutParams(batleySize * np, batleySize * 3 * np));
    }

    public void updateBatteryIcon() {
        // Buckets are up to 20, 21–40, 41–70, 71–90 and above 90; a level of 55 shows
        // battery_level_h.
        if (batteryLevel <= 20) {
            batteryImage.setImageResource(R.drawable.battery_low);
        } else if (batteryLevel <= 40) {
            batteryImage.setImageResource(R.drawable.battery_level_m);
        } else if (batteryLevel <= 70) {
            batteryImage.setImageResource(R.drawable.battery_level_h);
        } else if (batteryLevel <= 90) {
            batteryImage.setImageResource(R.drawable.battery_level_xh);
        } else {
            batteryImage.setImageResource(R.drawable.battery_level_xxh);
        }
        // INVISIBLE keeps the marker's space so the layout does not shift.
        if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            chargingIcon.setVisibility(View.VISIBLE);
        } else {
            chargingIcon.setVisibility(View.INVISIBLE);
        }
        levelText.setText(batteryLevel + "%");
    }
    
    public void onBatteryChanged(BatteryMonitor.BatteryStatus status) {
        // Views are touched only when status or level differs from what is shown.
        if (batteryStatus != status.status || batteryLevel != status.level) {
            batteryStatus = status.status;
            batteryLevel = status.level;
            updateBatteryIcon();
        }
    }
}
