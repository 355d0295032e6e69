package base;

import com.miui.cloudservice.stat.StatAppCompatActivity;

/**
 * Base of the key and verification pages: a themed, page-stat recording activity whose page name
 * is its activity name.
 */
public abstract class BaseActivity extends StatAppCompatActivity {

    public String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageName() {
        return getActivityName();
    }

    /** The action bar's up button leaves the page. */
    protected void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    protected void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
