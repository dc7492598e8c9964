/*
 * Base activity in which each subclass supplies its own content view and says whether it has a
 * parent screen; the base turns the action bar's home button into navigation back to that parent.
 * onCreate calls the subclass's setContentView before it reads the action bar, so the subclass's
 * view is in place first. When the parent is reachable, onCreate shows the up arrow, and
 * onOptionsItemSelected later restarts the first class named by getParentClassNamesArray and
 * finishes this activity. ThemeChecker tests whether the application theme's resource name
 * contains a word.
 */
package com.sytetro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public abstract class AndromoActivity extends Activity {

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            try {
                // Only the first name in the array is used as the up target.
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                // CLEAR_TOP reuses an existing parent instance in the task and removes the
                // activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException notFound) {
            }
            // The home press counts as handled even when the class name does not resolve; in that
            // case nothing starts and this activity stays open.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ThemeChecker {
        public boolean hasTheme(Context context, String word) {
            int theme = context.getApplicationInfo().theme;
            // A theme id of 0 means no theme is set, so the check returns false before asking for
            // a resource name. The match ignores case, so the word "DARK" matches any entry name
            // containing "dark".
            return theme != 0 && context.getResources().getResourceEntryName(theme)
                    .toLowerCase().contains(word.toLowerCase());
        }
    }
}
