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

    protected void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
