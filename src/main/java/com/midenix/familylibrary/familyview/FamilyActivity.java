/*
 * Screen that hosts the app list. onCreate inflates the layout, installs a transparent toolbar as
 * the action bar with an up button, then attaches a FamilyFragment and wires it to a
 * FamilyPresenterImpl backed by FamilyDataSourceImpl. The up button closes the screen, and
 * onDestroy asks Glide to trim its memory.
 */
package com.midenix.familylibrary.familyview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.FamilyDataSourceImpl;
import com.midenix.familylibrary.utils.FragmentUtils;

public class FamilyActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private View offsetView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A subclass may return 0 from getLayoutId to skip inflation; the later findViewById lookups
    // then find nothing, and the toolbar setup checks for null.
    if (getLayoutId() != 0) {
      setContentView(getLayoutId());
    }
    initToolbar();
    // Must run after setContentView, because it looks up the fm_family container and
    // view_need_offset in the inflated layout.
    initFragment();
    com.b.a.b_2.a(this, 51, offsetView);
  }

  protected int getLayoutId() {
    return R.layout.family_activity;
  }

  protected void initToolbar(){
    toolbar = (Toolbar) findViewById(R.id.family_toolbar);
    if(toolbar!=null){
      toolbar.setBackgroundColor(Color.TRANSPARENT);
      toolbar.setTitle(R.string.nav_item_family);
      setSupportActionBar(toolbar);
    }
    // Checked separately because the action bar may be null when no toolbar was installed.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  protected void initFragment(){
    offsetView = findViewById(R.id.view_need_offset) ;
    // Reuses a fragment the fragment manager has restored, for example after rotation, instead of
    // adding a second copy to the container.
    FamilyFragment fragment = (FamilyFragment)getSupportFragmentManager().findFragmentById(R.id.fm_family);
    if(fragment == null){
      fragment = FamilyFragment.newInstance();
      FragmentUtils.addFragment(getSupportFragmentManager(),fragment,R.id.fm_family);
    }
    // A new presenter is created on every onCreate, including for a restored fragment, and it
    // replaces the presenter the fragment held before.
    FamilyDataSourceImpl dataSource = new FamilyDataSourceImpl(this);
    // the presenter registers itself on the fragment
    new FamilyPresenterImpl(dataSource,fragment);

  }

  /**
   * Overridden so the status bar colour is applied right after every content view is set.
   */
  @Override
  public void setContentView(int layoutResId) {
    super.setContentView(layoutResId);
    setStatusBarColor();
  }

  protected void setStatusBarColor(){
    com.b.a.b_2.a(this, ContextCompat.getColor(this,R.color.family_primary_color));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Only the home (up) item finishes the activity; every item is still passed on to the
    // superclass.
    if (itemId == android.R.id.home) {
      this.finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // release cached images
    com.bumptech.glide.Glide.get(getApplicationContext()).onLowMemory();
  }

  public void showError(String appId){
  }
}
