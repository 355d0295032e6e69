package jsbridge;

import com.miui.cloudservice.ui.BaseHybridActivity;

/**
 * Joins a hybrid page's web client and JS interface to the activity that hosts the page.
 */
public class HybridJsBridge {
    public final BaseHybridActivity activity;

    public HybridJsBridge(BaseHybridActivity activity) {
        this.activity = activity;
    }
}
