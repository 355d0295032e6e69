/*
 * Builds a setup-style screen with a title area, an optional preview image and back, next and skip
 * buttons, and holds input back while an intro animation runs. onCreate sets up the layout only
 * when setup isn't already done, sets previewEnabled from ProvisionUtils.isAnimDisabled, and
 * attaches the click listeners. onStart creates a ProvisionAnimHelper that reports through
 * onAnimStart and onAnimEnd, and onStop drops it. While that animation is unfinished,
 * dispatchTouchEvent swallows touches and the buttons are dimmed to half alpha, then restored when
 * it ends. Subclasses react to navigation by overriding onBackHook, onNextHook and onSkipHook,
 * which the request callbacks call.
 */
package miuix.provision;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import miui.os.Build;

public class ProvisionActivity extends miuix.appcompat.app.AppCompatActivity implements ProvisionAnimHelper.ProvisionAnimListener {
    /**
     * Alpha values that setButtonsAlpha applies to all five buttons: dimmedAlpha while the
     * animation is unfinished, fullAlpha once it ends.
     */
    private static float dimmedAlpha = 0.5f;
    private static float fullAlpha = 1.0f;
    /**
     * Subtracted from the title layout's height in getContentHeight; this class only reads it.
     */
    int bottomInset;
    protected ProvisionAnimHelper animHelper;
    protected TextView backButton;
    protected TextView nextButton;
    protected ImageButton globalBackButton;
    protected ImageButton globalNextButton;
    protected View titleLayout;
    protected ImageView previewImage;
    protected TextView skipButton;
    protected TextView titleView;
    protected TextView subTitle;
    private AccessibilityManager.TouchExplorationStateChangeListener accessibilityListener;
    /**
     * Created on the thread that constructs the activity and passed to each ProvisionAnimHelper
     * built in onStart.
     */
    private Handler handler = new Handler();
    private boolean previewEnabled;
    /**
     * Read in onCreate; when true the whole layout block is skipped, so every view field stays
     * null and later methods must null-check.
     */
    private boolean setupDone;
    private boolean skipped;
    private View.OnClickListener nextListener = new ActivityNextListener(this);
    private View.OnClickListener skipListener = new ActivitySkipListener(this);
    private View.OnClickListener backListener = new ActivityBackListener(this);
    private View titleSpace;

    @Override
    public void onBackRequested() {
        // The hook runs before onBackPressed so a subclass can act while the activity is still
        // handling the step.
        onBackHook();
        onBackPressed();
    }

    @Override
    public void onNextRequested() {
        onNextHook();
    }

    @Override
    public void onAnimEnd() {
        setButtonsAlpha(true);
    }

    @Override
    public void onSkipRequested() {
        onSkipHook();
    }

    @Override
    public void onAnimStart() {
        // Dims only when the animation is still running; with previewEnabled false isAnimReady is
        // true, so alpha is left alone.
        if (!isAnimReady()) {
            setButtonsAlpha(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // While the animation is unfinished every touch is consumed by returning true without
        // reaching any view, so no button can be pressed mid-animation.
        if (isAnimReady()) {
            return super.dispatchTouchEvent(motionEvent);
        }
        return true;
    }

    /**
     * Height handed to the anim helper: the title layout's height minus bottomInset when that
     * layout exists, otherwise the sum of three dimension resources.
     */
    protected int getContentHeight() {
        if (titleLayout != null) {
            return titleLayout.getHeight() - bottomInset;
        } else {
            return getResources().getDimensionPixelSize(
                    R.dimen.provision_actionbar_height) + getResources().getDimensionPixelSize(
                    R.dimen.provision_margin_top) + getResources().getDimensionPixelSize(
                    R.dimen.provision_container_margin_top);
        }
    }

    public boolean isProvisionNeeded() {
        return !ProvisionUtils.isAnimDisabled(this);
    }

    public boolean isProvisionEnabled() {
        return !ProvisionUtils.isAnimDisabled(this);
    }

    protected boolean isAnimReady() {
        if (previewEnabled) {
            // With the preview on, input is ready only once the helper reports the end; a null
            // helper (before onStart or after onStop) counts as ready.
            return animHelper == null || animHelper.isAnimEnded();
        }
        return true;
    }

    public boolean shouldShowButtons() {
        return true;
    }

    public boolean shouldShowTitle() {
        return true;
    }

    protected boolean isPreviewAvailable() {
        return true;
    }

    protected void onBackHook() {
    }

    protected void onNextHook() {
    }

    protected void onSkipHook() {
    }

    protected void onCreate(Bundle bundle) {
        // Taken before super.onCreate, so the flag is already set for everything after it in this
        // method.
        setupDone = ProvisionUtils.isSetupDone(this);
        super.onCreate(bundle);
        if (!setupDone && !skipped) {
            setContentView(R.layout.provision_main_activity);
            previewImage = (ImageView) findViewById(R.id.provision_preview_img);
            backButton = (TextView) findViewById(R.id.provision_back_btn);
            nextButton = (TextView) findViewById(R.id.provision_next_btn);
            globalBackButton = (ImageButton) findViewById(R.id.provision_global_back_btn);
            globalNextButton = (ImageButton) findViewById(R.id.provision_global_next_btn);
            skipButton = (TextView) findViewById(R.id.provision_skip_btn);
            subTitle = (TextView) findViewById(R.id.provision_sub_title);
            titleSpace = findViewById(R.id.provision_title_space);
            titleLayout = findViewById(R.id.provision_lyt_title);
            titleView = (TextView) findViewById(R.id.provision_title);
            // A bottom title sits at the bottom centre of its view; otherwise it is centred both
            // ways.
            if (ProvisionUtils.isBottomTitle()) {
                titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
                titleView.setGravity(Gravity.CENTER);
            }
            // previewEnabled is true exactly when the animation isn't disabled, unless a subclass
            // overrides isProvisionNeeded.
            previewEnabled = isProvisionNeeded();
            if (!previewEnabled) {
                if (!ProvisionUtils.isBottomTitle()) {
                    ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                    // -2 is WRAP_CONTENT; without the preview the title shrinks to its text and
                    // gets extra top padding instead.
                    layoutParams.height = -2;
                    titleView.setLayoutParams(layoutParams);
                    int paddingTop = titleView.getPaddingTop() + getResources().getDimensionPixelSize(
                            R.dimen.provision_titlewithsub_add_padding);
                    titleView.setPadding(titleView.getPaddingLeft(), paddingTop, titleView.getPaddingRight(),
                            titleView.getPaddingBottom());
                }
                // Both this and isProvisionNeeded return !isAnimDisabled here, so inside this
                // branch it is true only if a subclass overrides one of them.
                if (isProvisionEnabled()) {
                    titleSpace.setVisibility(View.VISIBLE);
                    if (subTitle != null) {
                        subTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Pairs each text button with its matching global image button.
            ProvisionUtils.bindButtons(backButton, globalBackButton);
            ProvisionUtils.bindButtons(nextButton, globalNextButton);
            View view =
                    findViewById(R.id.provision_preview_layout);
            // Holds View.VISIBLE (0) or View.GONE (8); the same variable is reused for the title
            // layout below.
            byte visibility;
            if (previewEnabled) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
            findViewById(R.id.provision_lyt_btn).setVisibility(
                    shouldShowButtons() ? View.VISIBLE : View.GONE);
            view = titleLayout;
            if (shouldShowTitle()) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
            // setOnApplyWindowInsetsListener needs API 20 (KITKAT_WATCH); below that no insets
            // listener is installed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                WindowInsetsPadder insetsPadder = new WindowInsetsPadder(titleLayout, false);
                titleLayout.setOnApplyWindowInsetsListener(
                        new ActivityInsetsListener(this, insetsPadder));
            }
            // Because previewEnabled is !isAnimDisabled, one side of this test holds unless
            // isProvisionNeeded is overridden, so the listeners are normally attached whenever the
            // layout is set up.
            if (previewEnabled || ProvisionUtils.isAnimDisabled(this)) {
                nextButton.setOnClickListener(nextListener);
                backButton.setOnClickListener(backListener);
                globalNextButton.setOnClickListener(nextListener);
                globalBackButton.setOnClickListener(backListener);
                skipButton.setOnClickListener(skipListener);
            }
            // The accessibility listener is used only on non-international builds; onDestroy
            // removes it under the same check.
            if (!Build.IS_INTERNATIONAL_BUILD) {
                registerAccessibility(getApplicationContext());
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the image drawable so the destroyed activity's view no longer refers to it.
        if (previewImage != null) {
            previewImage.setImageDrawable(null);
        }
        if (!Build.IS_INTERNATIONAL_BUILD) {
            unregisterAccessibility(getApplicationContext());
        }
    }

    protected void onStart() {
        super.onStart();
        // Same guards as the layout setup; a fresh helper is built on every start, and the content
        // height is passed after the listener is set.
        if (previewEnabled && !setupDone && !skipped) {
            animHelper = new ProvisionAnimHelper(this, handler);
            animHelper.start();
            animHelper.setAnimListener(this);
            animHelper.setContentHeight(getContentHeight());
        }
    }

    public void onStop() {
        super.onStop();
        if (animHelper != null && previewEnabled && !setupDone && !skipped) {
            animHelper.stop();
            // Nulling it lets isAnimReady treat input as ready and makes the next onStart build a
            // new helper.
            animHelper = null;
        }
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            // Shows getTitle() so the view matches what super stored; before the layout exists
            // titleView is null and only super's title changes.
            titleView.setText(getTitle());
        }
    }

    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleView != null) {
            titleView.setText(getTitle());
        }
    }

    public void setSubTitle(CharSequence text) {
        if (subTitle != null) {
            subTitle.setText(text);
        }
    }

    public void setButtonsAlpha(boolean enabled) {
        // With the animation disabled the buttons keep whatever alpha they have.
        if (ProvisionUtils.isAnimDisabled(this)) {
            return;
        }
        // All five buttons must exist; if any is missing, none is changed.
        if (nextButton != null && backButton != null && globalNextButton != null &&
                globalBackButton != null && skipButton != null) {
            float alpha;
            if (enabled) {
                alpha = fullAlpha;
            } else {
                alpha = dimmedAlpha;
            }
            nextButton.setAlpha(alpha);
            backButton.setAlpha(alpha);
            globalNextButton.setAlpha(alpha);
            globalBackButton.setAlpha(alpha);
            skipButton.setAlpha(alpha);
        }
    }

    private void registerAccessibility(Context context) {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            // A non-null listener means one is already registered, so a second call doesn't add a
            // duplicate.
            if (context == null || accessibilityListener != null) {
                return;
            }
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            accessibilityListener = new ActivityAccessibilityListener(this);
            accessibilityManager.addTouchExplorationStateChangeListener(accessibilityListener);
            return;
        }
    }

    private void unregisterAccessibility(Context context) {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            if (context == null || accessibilityListener == null) {
                return;
            }
            ((AccessibilityManager) context.getSystemService(
                    "accessibility")).removeTouchExplorationStateChangeListener(
                    accessibilityListener);
            // Cleared so a later registerAccessibility call can add a listener again.
            accessibilityListener = null;
            return;
        }
    }
}
