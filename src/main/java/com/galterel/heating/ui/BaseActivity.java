/*
 * Base screen that fixes the orientation, styles the action bar, inflates a layout with or without
 * a footer, and swaps fragments into its containers. Every show*Fragment overload funnels into
 * showFragments, which batches the replace operations into one transaction. Fullscreen fragments
 * go into R.id.container, while primary and secondary ones share R.id.content. Subclasses adjust
 * it through the showFooter and getOrientation hooks. Back navigation from the action bar is wired
 * through setCanNavigateBack and goBack.
 */
package com.galterel.heating.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galterel.heating.R;
import com.galterel.heating.ui.helper.BackgroundGradientDrawable;

public abstract class BaseActivity extends Activity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getOrientation is an overridable hook; the default keeps the screen in portrait while
        // following the sensor.
        this.setRequestedOrientation(this.getOrientation());
        
        // show back button in action bar
        if(this.getActionBar() != null) {
            this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            this.getActionBar().setDisplayShowTitleEnabled(true);
            // setCanNavigateBack dereferences getActionBar without a check, so it may only run
            // when an action bar exists, as it does inside this guard.
            this.setCanNavigateBack(true);
        }
        
        // Both layouts must contain R.id.container, because the lookup below would otherwise
        // return null.
        if(showFooter()) {
            this.setContentView(R.layout.activity_base);
        } else {
            this.setContentView(R.layout.activity_base_no_footer);
        }
        // Must follow setContentView, since findViewById searches only the inflated layout.
        this.findViewById(R.id.container).setBackgroundDrawable(new BackgroundGradientDrawable());
    }

    /**
     * @return {@code true}: shows the footer, {@code false}: hides the footer
     */
    protected boolean showFooter() {
        return true;
    }
    
    public void setCanNavigateBack(final boolean canNavigateBack) {
        if(canNavigateBack) {
            this.getActionBar().setHomeButtonEnabled(true);
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
            this.getActionBar().setDisplayShowHomeEnabled(true);
            // Only on API levels up to Jelly Bean is the title itself turned into a back control.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                makeTitleClickable();
            }
        } else {
            this.getActionBar().setHomeButtonEnabled(false);
            this.getActionBar().setDisplayHomeAsUpEnabled(false);
            this.getActionBar().setDisplayShowHomeEnabled(false);
        }
    }
    
    protected int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }
    
    public boolean isLandscape() {
        return false;
    }
    
    public void showFullscreenFragment(final BaseFragment fragment) {
        // A null tag adds the fragment without a tag, so findFragmentByTag cannot locate it later.
        this.showFullscreenFragment(fragment, null);
    }
    
    public void showFullscreenFragment(final BaseFragment fragment, final String tag) {
        this.showFragments(new FragmentConfig(R.id.container, fragment, false, tag));
    }
    
    public void showPrimaryFragment(final BaseFragment fragment) {
        this.showPrimaryFragment(fragment, null);
    }
    
    public void showPrimaryFragment(final BaseFragment fragment, final String tag) {
        // Primary fragments are never added to the back stack, so back does not undo the
        // replacement.
        this.showFragments(new FragmentConfig(R.id.content, fragment, false, tag));
    }
    
    public void showSecondaryFragment(final BaseFragment fragment, final boolean addToBackStack) {
        this.showSecondaryFragment(fragment, addToBackStack, null);
    }
    
    public void showSecondaryFragment(final BaseFragment fragment, final boolean addToBackStack, final String tag) {
        this.showFragments(new FragmentConfig(R.id.content, fragment, addToBackStack, tag));
    }
    
    public void showFragment(final int containerId, final BaseFragment fragment, final boolean addToBackstack, final String tag) {
        this.showFragments(new FragmentConfig(containerId, fragment, addToBackstack, tag));
    }
    
    /**
     * All replacements run in one transaction. If any config requests the back stack, the whole
     * transaction becomes a single entry, and one back press reverts every replacement in it.
     */
    public void showFragments(final FragmentConfig... fragmentConfigList) {
        final FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        
        for(final FragmentConfig fragmentConfig : fragmentConfigList) {
            transaction.replace(fragmentConfig.containerId, fragmentConfig.fragment, fragmentConfig.tag);
            if(fragmentConfig.addToBackstack) {
                transaction.addToBackStack(null);
            }
        }
        // commit is asynchronous, and it throws IllegalStateException if called after the activity
        // has saved its state.
        transaction.commit();
    }
    
    @SuppressLint("NewApi")
    private void makeTitleClickable(){
        // Find title's TexView in the action bar
        final Window window = this.getWindow();
        final View v = window.getDecorView();
        // The platform title view is looked up by name. getIdentifier returns 0 when the name is
        // absent, and then findViewById yields null, which the check below guards.
        int resId = this.getResources().getIdentifier("action_bar_title", "id", "android");
        final View view = v.findViewById(resId);
        // The isClickable test keeps a repeated call from restyling the view or replacing its
        // listener.
        if (view != null && !view.isClickable()){
          view.setBackgroundResource(R.drawable.galterel_button_bg);
          view.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
          });
        }
    }
    
    public void goBack(){
        // Posting through runOnUiThread lets any thread call goBack; on the UI thread the action
        // runs at once.
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                BaseActivity.this.onBackPressed();
            }
        });
        
    }

	/**
	 * Mutable holder for one replace operation; the two-argument constructor leaves the tag null
	 * and back stack off.
	 */
	public static class FragmentConfig {
        public int containerId;
        public Fragment fragment;
        public String tag = null;
        public boolean addToBackstack = false;
        
        public FragmentConfig(final int containerId, final Fragment fragment) {
            this.containerId = containerId;
            this.fragment = fragment;
        }
        
        public FragmentConfig(final int containerId, final Fragment fragment, final boolean addToBackstack, final String tag) {
            this.containerId = containerId;
            this.fragment = fragment;
            this.addToBackstack = addToBackstack;
            this.tag = tag;
        }        
    }
}
