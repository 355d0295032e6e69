/*
 * Shows an ad image that floats over the content and can be dragged within this container. The
 * image's spot is kept as offsetX/offsetY, the distance of its right and bottom edges from the
 * container's right and bottom edges. On the first layout that spot comes from the gravity and the
 * margin dimensions; after that, only drags change it. Every layout and every drag step runs
 * updatePosition, which clamps the offsets to the container and turns them into translations.
 * setAdInfo loads the picture with Picasso, and FloatingImageCallback shows it on success.
 */
package com.miui.cloudservice.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.cloudservice.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AdFloatingView extends FrameLayout {
    ImageView imageView;
    private int gravity;
    private float downX;
    private float downY;
    private int touchSlop;
    /**
     * Offsets run from 0, flush with the right or bottom edge, to the container size minus the
     * image size, which is flush with the left or top edge. updatePosition enforces that range.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Set after computeOffsets has placed the image from gravity, so later layouts keep the spot
     * the user dragged it to.
     */
    private boolean positioned;

    /**
     * Read at click time by FloatingViewClickListener; null means there is nothing to open.
     */
    AdInfo adInfo;

    public AdFloatingView(Context context, int gravity) {
        super(context);
        initGravity(context, gravity);
        initView(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                // Not intercepting the down event lets the image still receive it, so taps keep
                // reaching its click listener.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                float offsetX = Math.abs(x - downX);
                float offsetY = Math.abs(y - downY);
                // Takes the gesture only once either axis has moved past the slop. With a slop of
                // 8, a move of 9 px intercepts; a move of 8.9 px truncates to 8 and does not.
                return ((int) offsetX > touchSlop) || ((int) offsetY > touchSlop);
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Order matters: computeOffsets needs this view's laid-out size and sets offsets only
        // once, and then updatePosition clamps them and applies them.
        computeOffsets();
        updatePosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                float offsetX = x - downX;
                float offsetY = y - downY;
                // Resetting the anchor on each move makes every step's delta relative to the
                // previous event, not to the first touch.
                downX = x;
                downY = y;
                // The offsets count from the right and bottom edges, so a finger moving 10 px
                // right lowers offsetX by 10 and brings the image 10 px nearer the right edge.
                this.offsetX -= offsetX;
                this.offsetY -= offsetY;
                updatePosition();
                return true;
            }
        }
        // Only move events are consumed here; other actions report unhandled.
        return false;
    }

    public void setAdInfo(AdInfo info) {
        // Returns early when the new ad equals the current one, or both are null, so the same
        // image is not reloaded and does not flicker.
        if (info == null) {
            if (adInfo == null) {
                return;
            }
        } else if (info.equals(adInfo)) {
            return;
        }

        adInfo = info;

        Picasso loader = Picasso.get();
        // Cancels any load still pending for this view, so an older request cannot finish later
        // and put a stale image into it.
        loader.cancelTag(this);
        // Stays hidden until FloatingImageCallback.onSuccess; with a null ad, or when loading
        // fails, the image stays invisible.
        imageView.setVisibility(INVISIBLE);
        if (adInfo != null) {
            RequestCreator request = loader.load(adInfo.imageUrl);
            request.tag(this);
            request.into(imageView, new FloatingImageCallback(this));
        }
    }

    private static int readGravity(Context context, AttributeSet attrs) {
        int gravity;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.gravity
        });
        // Falls back to bottom and end when the layout XML gives no gravity.
        gravity = typedArray.getInt(0, Gravity.BOTTOM | Gravity.END);
        typedArray.recycle();

        return gravity;
    }

    public AdFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGravity(context, readGravity(context, attrs));
        initView(context);
    }

    private void initGravity(Context context, int gravity) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        this.gravity = gravity;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_floating_view_layout, this);
        imageView = findViewById(R.id.ad_campaign_floating_iv);
        imageView.setOnClickListener(new FloatingViewClickListener(this, context));
    }

    private void updatePosition() {
        int parentWidth = getWidth();
        int parentHeight = getHeight();
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // Worked example: a container 1080 wide and an image 200 wide give maxW 880. An offsetX of
        // -30 clamps to 0 and gives tx 880, against the right edge. An offsetX of 1000 clamps to
        // 880 and gives tx 0.
        float maxW = parentWidth - width;
        float maxH = parentHeight - height;

        if (offsetX <= 0) {
            offsetX = 0;
        }
        if (offsetX >= maxW) {
            offsetX = maxW;
        }

        if (offsetY <= 0) {
            offsetY = 0;
        }
        if (offsetY >= maxH) {
            offsetY = maxH;
        }

        // The clamped distance from the right edge becomes a translation from the left: tx = maxW
        // - offsetX.
        int tx = (int) (maxW - offsetX);
        int ty = (int) (maxH - offsetY);

        imageView.setTranslationX(tx);
        imageView.setTranslationY(ty);
    }

    private void computeOffsets() {
        if (positioned) {
            return;
        }

        int parentWidth = getWidth();
        int parentHeight = getHeight();

        Rect container = new Rect(0, 0, parentWidth, parentHeight);
        Rect frame = new Rect();

        int marginX = getResources().getDimensionPixelOffset(R.dimen.ad_floating_view_margin_x);
        int marginY = getResources().getDimensionPixelOffset(R.dimen.ad_floating_view_margin_y);
        // Gravity.apply places a frame the size of the measured image inside the container, inset
        // by the margins on the sides the gravity pulls toward.
        Gravity.apply(gravity, imageView.getMeasuredWidth(), imageView.getMeasuredHeight(),
                container, marginX, marginY, frame);

        // Turns the frame into edge distances. With a width of 1080 and frame.right at 1040,
        // offsetX is 40.
        offsetX = parentWidth - frame.right;
        offsetY = parentHeight - frame.bottom;

        positioned = true;
    }
}
