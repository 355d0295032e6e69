/*
 * Fragment version of the same setup screen: onCreateView inflates the shared layout unless setup
 * is done, turns the preview on only when the animation is neither disabled nor unsupported, and
 * attaches click listeners when all five buttons are present. onStart builds a ProvisionAnimHelper
 * on a main-looper handler, passes it the content height and gives it to the provision_container
 * view; onStop drops it. The helper calls back through onAnimStart and onAnimEnd, which dim and
 * restore the buttons, and the back, next and skip requests call overridable hooks. A shared
 * InsetsHolder supplies the top inset used for title padding and content height.
 */
package miuix.provision;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ProvisionFragment extends Fragment implements ProvisionAnimHelper.ProvisionAnimListener {

    /**
     * Non-null only between onStart and onStop with the preview on; isAnimReady treats null as
     * ready.
     */
    protected ProvisionAnimHelper animHelper;
    protected TextView backButton;
    protected View.OnClickListener backListener = new BackClickListener(this);
    protected boolean previewEnabled;
    protected ImageButton globalBackButton;
    protected ImageButton globalNextButton;
    /**
     * Assigned from InsetsHolder.getInstance() in onCreateView on API 20 and up.
     */
    InsetsHolder insetsHolder;
    protected TextView nextButton;
    protected View.OnClickListener nextListener = new NextClickListener(this);
    protected ImageView previewImage;
    protected View rootView;
    protected boolean setupDone;
    protected TextView skipButton;
    protected LinearLayout titleLayout;
    protected TextView titleView;
    protected TextView subTitle;
    /**
     * Bound to the main looper, so anything the helper posts runs on the UI thread whichever
     * thread built the fragment.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private View.OnClickListener skipListener = new SkipClickListener(this);
    private View titleSpace;

    public ProvisionFragment() {
    }

    public void onBackRequested() {
        onBackHook();
        // A detached fragment has no activity; the hook still runs but no back press is delivered.
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void onNextRequested() {
        onNextHook();
    }

    public void onAnimEnd() {
        setButtonsAlpha(true);
    }

    public void onSkipRequested() {
        onSkipHook();
    }

    public void onAnimStart() {
        if (!isAnimReady()) {
            setButtonsAlpha(false);
        }
    }

    /**
     * Without a root view the fallback is action bar height plus top margin; with a title layout
     * of height 300 and a top inset of 60 the result is 240.
     */
    protected int getContentHeight() {
        int defaultHeight = getResources().getDimensionPixelSize(
                R.dimen.provision_actionbar_height) + getResources().getDimensionPixelSize(
                R.dimen.provision_margin_top);
        if (rootView == null) {
            return defaultHeight;
        }
        return titleLayout != null ? titleLayout.getHeight() - insetsHolder.getTopInset() : defaultHeight;
    }

    public boolean isPreviewAllowed() {
        // The preview needs the animation both not disabled and supported; either check failing
        // turns it off.
        if (ProvisionUtils.isAnimDisabled(getActivity())) {
            return false;
        }
        return ProvisionUtils.isAnimSupported();
    }

    public boolean canShowTitleSpace() {
        return !ProvisionUtils.isAnimDisabled(getActivity());
    }

    public boolean isAnimReady() {
        if (animHelper != null) {
            return animHelper.isAnimEnded();
        } else {
            return true;
        }
    }

    public boolean shouldShowButtons() {
        return true;
    }

    public boolean shouldShowTitle() {
        return true;
    }

    protected void onBackHook() {
    }

    protected void onNextHook() {
    }

    protected void onSkipHook() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // When setup is done, super's view is returned and every view field stays null.
        setupDone = ProvisionUtils.isSetupDone(getActivity());
        if (setupDone) {
            return super.onCreateView(inflater, container, bundle);
        }
        // Inflated with no parent, so the root's layout_ attributes aren't resolved against the
        // container here.
        rootView = inflater.inflate(R.layout.provision_main_activity, null);
        previewImage = (ImageView) rootView.findViewById(R.id.provision_preview_img);
        backButton = (TextView) rootView.findViewById(
                R.id.provision_back_btn);
        nextButton = (TextView) rootView.findViewById(
                R.id.provision_next_btn);
        globalBackButton = (ImageButton) rootView.findViewById(
                R.id.provision_global_back_btn);
        globalNextButton = (ImageButton) rootView.findViewById(
                R.id.provision_global_next_btn);
        skipButton = (TextView) rootView.findViewById(
                R.id.provision_skip_btn);
        subTitle = (TextView) rootView.findViewById(
                R.id.provision_sub_title);
        titleSpace = rootView.findViewById(R.id.provision_title_space);
        titleView = (TextView) rootView.findViewById(
                R.id.provision_title);
        if (ProvisionUtils.isBottomTitle()) {
            titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else {
            titleView.setGravity(Gravity.CENTER);
        }
        titleLayout = (LinearLayout) rootView.findViewById(
                R.id.provision_lyt_title);
        // Without animation support the title layout's content is aligned to the start edge.
        if (!ProvisionUtils.isAnimSupported()) {
            if (titleLayout != null) {
                titleLayout.setGravity(Gravity.START);
            }
        }
        previewEnabled = isPreviewAllowed();
        if (!previewEnabled) {
            if (!ProvisionUtils.isBottomTitle()) {
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                // -2 is WRAP_CONTENT; without the preview the title wraps its text and gains extra
                // top padding.
                layoutParams.height = -2;
                titleView.setLayoutParams(layoutParams);
                int paddingTop = titleView.getPaddingTop() + getResources().getDimensionPixelSize(
                        R.dimen.provision_titlewithsub_add_padding);
                titleView.setPadding(titleView.getPaddingLeft(), paddingTop, titleView.getPaddingRight(),
                        titleView.getPaddingBottom());
            }
            // Reached with the animation enabled but unsupported (isAnimDisabled false,
            // isAnimSupported false), since previewEnabled is then false while this returns true.
            if (canShowTitleSpace()) {
                titleSpace.setVisibility(View.VISIBLE);
                subTitle.setVisibility(View.VISIBLE);
            }
        }
        ProvisionUtils.bindButtons(backButton, globalBackButton);
        ProvisionUtils.bindButtons(nextButton, globalNextButton);
        View previewLayout = rootView.findViewById(R.id.provision_preview_layout);
        if (previewLayout != null) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            byte previewVisibility;
            if (previewEnabled) {
                previewVisibility = 0;
            } else {
                previewVisibility = 8;
            }
            previewLayout.setVisibility(previewVisibility);
        }
        boolean showButtons = shouldShowButtons();
        View buttonLayout = rootView.findViewById(R.id.provision_lyt_btn);
        if (buttonLayout != null) {
            byte buttonsVisibility;
            if (showButtons) {
                buttonsVisibility = 0;
            } else {
                buttonsVisibility = 8;
            }
            buttonLayout.setVisibility(buttonsVisibility);
        }
        boolean showTitle = shouldShowTitle();
        boolean hasButtons;
        if (titleLayout != null) {
            byte titleVisibility;
            if (showTitle) {
                titleVisibility = View.VISIBLE;
            } else {
                titleVisibility = View.GONE;
            }
            titleLayout.setVisibility(titleVisibility);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            // The stored inset is applied straight away so the title is padded before any insets
            // dispatch; the new padder starts unapplied, and an inset of -1 is skipped.
            insetsHolder = InsetsHolder.getInstance();
            WindowInsetsPadder insetsPadder = new WindowInsetsPadder(titleLayout, false);
            titleLayout.setOnApplyWindowInsetsListener(
                    new InsetsListener(this, insetsPadder));
            WindowInsetsPadder.applyTopInset(insetsPadder, insetsHolder.getTopInset());
        }
        // Listeners go on only when all five buttons were found; if any is missing, none are
        // attached.
        if (nextButton == null || backButton == null || globalBackButton == null || globalNextButton == null || skipButton == null) {
            hasButtons = false;
        } else {
            hasButtons = true;
        }
        if (hasButtons) {
            nextButton.setOnClickListener(nextListener);
            backButton.setOnClickListener(backListener);
            globalNextButton.setOnClickListener(nextListener);
            globalBackButton.setOnClickListener(backListener);
            skipButton.setOnClickListener(skipListener);
        }
        return rootView;
    }

    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // A helper is made only with the preview on, setup not done and an attached activity.
        if (previewEnabled && !setupDone && activity != null) {
            animHelper = new ProvisionAnimHelper(activity, handler);
            animHelper.start();
            animHelper.setAnimListener(this);
            animHelper.setContentHeight(getContentHeight());
            if (rootView != null) {
                CustomDispatchFrameLayout layout = (CustomDispatchFrameLayout) rootView.findViewById(
                        R.id.provision_container);
                if (layout != null) {
                    // The container is given the current helper each time a new one is created.
                    layout.setProvisionAnimHelper(animHelper);
                }
            }
        }
    }

    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        // Nulling the helper makes isAnimReady report ready and forces a new one on the next
        // onStart.
        if (animHelper != null && previewEnabled && !setupDone && activity != null) {
            animHelper.stop();
            animHelper = null;
        }
    }

    public void setSubTitle(CharSequence text) {
        if (subTitle != null) {
            subTitle.setText(text);
        }
    }

    public void setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleResId(int resId) {
        // getText needs an attached fragment, so nothing happens while detached.
        if (getActivity() != null) {
            setTitleText(getText(resId));
        }
    }

    protected void setButtonsAlpha(boolean enabled) {
        // With the animation disabled, the buttons keep whatever alpha they have.
        if (ProvisionUtils.isAnimDisabled(getActivity())) {
            return;
        }
        // Alpha is 1.0 when enabled and 0.5 otherwise, applied only if all five buttons exist.
        if (nextButton != null && backButton != null && globalNextButton != null &&
                globalBackButton != null && skipButton != null) {
            float alpha;
            if (enabled) {
                alpha = 1.0F;
            } else {
                alpha = 0.5F;
            }
            nextButton.setAlpha(alpha);
            backButton.setAlpha(alpha);
            globalNextButton.setAlpha(alpha);
            globalBackButton.setAlpha(alpha);
            if (enabled) {
                alpha = 1.0F;
            } else {
                alpha = 0.5F;
            }
            skipButton.setAlpha(alpha);
        }
    }

    protected void setPreviewImage(Drawable drawable) {
        // A null drawable is ignored, so this method can't clear the current image.
        if (previewImage != null && drawable != null) {
            previewImage.setImageDrawable(drawable);
        }
    }
}
