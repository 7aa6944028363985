/*
 * Base fragment that sets the activity title and refreshes the options menu once its activity
 * exists. It keeps itself registered on the shared event bus only between onResume and onPause, so
 * subclass @Subscribe handlers receive events only while the fragment is resumed. Subclasses
 * choose their title through getTitleResId, or return 0 from it to fall back to getTitleString.
 */
package com.galterel.heating.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galterel.heating.App;
import com.galterel.heating.R;

public class BaseFragment extends Fragment {
    
    protected static final String EXTRA_ROOM = "extraRoom";
    protected static final int REQUEST_CODE_NEED_CREDENTIALS = 1;
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.updateNavigation();
    }
    
    protected void updateNavigation() {
        final int titleResId = this.getTitleResId();
        // A positive resource id wins; by default both hooks resolve to app_name.
        if(titleResId > 0) {
            this.getActivity().setTitle(titleResId);
        } else {
            this.getActivity().setTitle(this.getTitleString());
        }
        
        // On API 14, 15 and 16 only, the action bar container is forced to lay out again.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
                || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            this.invalidateActionBarView();
        }
        this.getActivity().invalidateOptionsMenu();
    }
    
    protected BaseActivity getBaseActivity() {
        // Throws ClassCastException if the hosting activity is not a BaseActivity.
        return (BaseActivity)this.getActivity();
    }
    
    protected Context getApplicationContext() {
        return this.getActivity().getApplicationContext();
    }
    
    protected boolean isTablet() {
        // Simply forwards isLandscape, which BaseActivity hardcodes to false unless a subclass
        // overrides it.
        return this.getBaseActivity().isLandscape();
    }
    
    protected int getTitleResId() {
        return R.string.app_name;
    }
    
    protected String getTitleString() {
        return this.getString(R.string.app_name);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        App.eventBus.register(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        App.eventBus.unregister(this);
    }
    
    @SuppressLint("NewApi")
    private void invalidateActionBarView() {
        final Window window = this.getActivity().getWindow();
        final View v = window.getDecorView();
        // getIdentifier returns 0 for an unknown name, so the view may be null and is checked.
        final int resId = this.getResources().getIdentifier("action_bar_container", "id", "android");
        final View view = v.findViewById(resId);
        if (view != null) {
            view.requestLayout();
        }

    }
}
