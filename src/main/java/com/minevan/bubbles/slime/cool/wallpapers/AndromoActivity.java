package com.minevan.bubbles.slime.cool.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: it sets the subclass's content view, shows the action bar with its
 * title and, where the screen has a parent, the Up arrow that leads there; once the screen is up, it
 * has the subclass load its ad slot.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Sets the layout of the screen, with setContentView(int). */
    protected abstract void setContentView();

    protected boolean isParentReachable() {
        return new NavigationHelper().isParentReachable(this, "material");
    }

    /** Class names of the screens that Up may lead to, the first one that exists winning. */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }

        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int aTitleResId) {
        setTitle(aTitleResId);
    }

    /** Called once the screen is laid out, for the subclass to fill its ad slot. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        if (aItem.getItemId() == android.R.id.home) {
            Class<?> parent = NavigationHelper.findParentClass(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(aItem);
    }

    /** Finds the screen above this one, for Up. */
    public static class NavigationHelper {

        /** True when one of the screen's parent classes exists; aStyle names the look of the Up arrow. */
        public boolean isParentReachable(AndromoActivity aActivity, String aStyle) {
            return findParentClass(aActivity) != null;
        }

        static Class<?> findParentClass(AndromoActivity aActivity) {
            for (String name : aActivity.getParentClassNamesArray()) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // not in this build, try the next one
                }
            }
            return null;
        }
    }
}
