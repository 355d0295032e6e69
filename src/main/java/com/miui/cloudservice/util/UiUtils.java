/*
 * Static UI helpers: provision texts whose wording depends on the international-build flag and the
 * installed notes app version, icon scaling through an intermediate bitmap, status-bar and
 * screen-size queries, action-bar setup, a recursive view walker used to set text direction on
 * dialogs, main-thread dialog dismissal, and WebView dark-mode handling. The class has no fields,
 * so each helper reads what it needs from the Context or view passed in.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cloudservice.R;

import java.lang.reflect.Method;

import miui.accounts.ExtraAccountManager;
import miuix.hybrid.HybridSettings;

public class UiUtils {
    public static void setDsptProvisionText(Context context, TextView textView) {
        // The template picked by notes version is formatted with one argument, the international
        // or domestic find-device phrase.
        textView.setText(String.format(context.getString(pickResIdForNoteVersion(context,
                R.string.sync_dspt_entrance_provision, R.string.sync_dspt_entrance_provision_v2)),
                miui.os.Build.IS_INTERNATIONAL_BUILD ? context
                        .getString(R.string.find_device_dspt_provision_2_int)
                        : context.getString(R.string.find_device_dspt_provision_2))
        );
    }

    /**
     * An IllegalArgumentException from dismiss is swallowed so the caller carries on as if the
     * dialog were closed.
     */
    static void dismissQuietly(DialogInterface dialogInterface) {
        try {
            dialogInterface.dismiss();
        } catch (IllegalArgumentException illegalArgumentException) {}
    }

    /**
     * Callback for forEachView, called once for each view in the tree.
     */
    public interface ViewVisitor {
        void apply(View view);
    }

    public static Drawable getScaledDrawableById(Context context, int resId) {
        return getScaledIcon(context, context.getDrawable(resId));
    }

    /**
     * Resizes to the preference icon width and height; drawables with no intrinsic size come back
     * unscaled.
     */
    public static Drawable getScaledIcon(Context context, Drawable drawable) {
        return scaleDrawable(context, drawable,
                context.getResources().getDimensionPixelSize(R.dimen.preference_icon_img_width),
                context.getResources().getDimensionPixelSize(R.dimen.preference_icon_img_height));
    }

    /**
     * height is the fallback returned when the platform dimen status_bar_height can't be found;
     * otherwise the platform value replaces it. Level 3 is Log.DEBUG, so the messages are built
     * only when debug logging is enabled for the tag.
     */
    public static int getStatusBarHeight(Context context, int height) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId != 0) {
            height = resources.getDimensionPixelSize(resId);
            if (Log.isLoggable("UIUtils", 3)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("status bar height is ");
                stringBuilder.append(height);
                Log.d("UIUtils", stringBuilder.toString());
            }
        } else if (Log.isLoggable("UIUtils", 3)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("return default value for status bar ");
            stringBuilder.append(height);
            Log.d("UIUtils", stringBuilder.toString());
        }
        return height;
    }

    /**
     * Whether the signed-in account's cloud status said VIP is available (user data stored by the
     * status query).
     */
    public static boolean getVipAvailability(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        // With no account signed in the result is false, and missing user data parses to false
        // too.
        return account != null && Boolean.parseBoolean(
                AccountManager.get(context).getUserData(account, "extra_brivator_vip_availiable"));
    }

    public static boolean isLargeScreen(Context context) {
        // The low four bits of screenLayout hold the size class; 3 is SCREENLAYOUT_SIZE_LARGE, so
        // an xlarge (4) screen does not count.
        return ((context.getResources().getConfiguration()).screenLayout & 0xF) == 3;
    }

    private static boolean isLandscape(Point point) {
        return (point.x > point.y);
    }

    public static boolean isNarrowScreen(Context context) {
        // getRealSize gives the whole physical display, while DisplayMetrics gives the app's
        // window, so their ratio is the share of the display the app fills.
        Point point = new Point();
        ((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(point);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        boolean landscape = isLandscape(point);
        float f;
        if (landscape) {
            f = displayMetrics.widthPixels / (point.x + 0.0F);
        } else {
            f = displayMetrics.widthPixels / (point.x + 0.0F);
            if (f == 1.0F)
                f = displayMetrics.heightPixels / (point.y + 0.0F);
        }
        // Only a ratio from 0 up to but not including 0.4 returns false; every other value,
        // including 1.0 for a full window, returns true.
        if (inRange(f, 0.0F, 0.4F))
            return false;
        if (inRange(f, 0.4F, 0.6F))
            return true;
        if (inRange(f, 0.6F, 0.8F))
            return true;
        return true;
    }

    private static boolean inRange(float value, float from, float to) {
        return (value >= from && value < to);
    }

    public static void addStepsTitle(miuix.appcompat.app.AppCompatActivity activity) {
        miuix.appcompat.app.ActionBar miuiActionBar = activity.getAppCompatActionBar();
        if (miuiActionBar != null) {
            View view = activity.getLayoutInflater()
                    .inflate(R.layout.brivator_steps_title, (ViewGroup)null);
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view is shown; -1 and -2 are
            // MATCH_PARENT width and WRAP_CONTENT height.
            miuiActionBar.setDisplayOptions(16);
            miuiActionBar.setCustomView(view, new miuix.appcompat.app.ActionBar.LayoutParams(-1, -2));
        }
    }

    public static void applyDirectionToDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null)
            return;
        View view = window.getDecorView();
        if (view == null)
            return;
        // LocaleTextDirectionSetter is applied to the decor view and to every view below it.
        forEachView(view, new LocaleTextDirectionSetter());
    }

    /**
     * Depth-first and pre-order: each parent is visited before its children, and null children end
     * their branch at the check below.
     */
    public static void forEachView(View view, ViewVisitor visitor) {
        if (view == null)
            return;
        visitor.apply(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++)
                forEachView(group.getChildAt(i), visitor);
        }
    }

    public static void dismissOnMainThread(DialogInterface dialogInterface) {
        if (dialogInterface == null)
            return;
        // On the main thread the dialog is dismissed at once; from any other thread the dismissal
        // is posted to the main handler and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            dismissQuietly(dialogInterface);
        } else {
            MainThreadHandler.getHandler().post(new DismissDialogRunnable(dialogInterface));
        }
    }

    private static boolean isDarkMode(Context context) {
        // night mode mask (0x30) equals night mode yes (32)
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    private static void setForceDarkReflect(WebSettings webSettings, int forceDark) {
        try {
            // The method is looked up by reflection; a missing method or a failed call is logged
            // and the settings stay unchanged.
            Method method = webSettings.getClass()
                    .getMethod("setForceDark", new Class[] { int.class });
            method.invoke(webSettings, forceDark);
        } catch (Exception exception) {
            Log.e("UIUtils", "setWebSettingsForceDark reflect error", exception);
        }
    }

    public static void applyWebForceDark(Context context, WebView webView) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // Force dark exists from API 29: FORCE_DARK_ON in dark mode, else FORCE_DARK_AUTO.
            // Below 29 nothing changes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                if (isDarkMode(context)) {
                    setForceDarkReflect(webSettings, WebSettings.FORCE_DARK_ON);
                } else {
                    setForceDarkReflect(webSettings, WebSettings.FORCE_DARK_AUTO);
                }
            return;
        }
        // A null WebView is rejected with an exception rather than ignored.
        throw new IllegalArgumentException("param webView shouldn't be null!");
    }

    public static void applyHybridForceDark(Context context, HybridSettings hybridSettings) {
        // Passes 2 in dark mode and 1 otherwise straight to the hybrid settings.
        hybridSettings.setForceDark(isDarkMode(context) ? 2 : 1);
    }

    public static int pickResIdForNoteVersion(Context context, int defaultResId, int newResId) {
        // Falls back to defaultResId when the notes package is not installed; a version code of
        // 300 or higher selects newResId.
        int resId = defaultResId;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.miui.notes", 0);
            int versionCode = packageInfo.versionCode;
            resId = defaultResId;
            if (versionCode >= 300)
                resId = newResId;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            miui.cloud.common.XLogger.loge("UIUtils", "note pkgInfo not found, use default resId ", nameNotFoundException);
        }
        return resId;
    }

    public static Drawable scaleDrawable(Context context, Drawable drawable, int width, int height) {
        Bitmap bitmap = toBitmap(drawable);
        // When the drawable can't be drawn to a bitmap, the original drawable is returned
        // unchanged.
        if (bitmap != null)
            drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
        return drawable;
    }

    /**
     * Expects the action bar's custom view to hold btn_return and tv_title; without an action bar
     * nothing happens, but a missing custom view throws.
     */
    public static void setActionBarTexts(miuix.appcompat.app.AppCompatActivity activity, String title, String returnText, View.OnClickListener onClickListener) {
        miuix.appcompat.app.ActionBar miuiActionBar = activity.getAppCompatActionBar();
        if (miuiActionBar == null)
            return;
        View view = miuiActionBar.getCustomView();
        if (view == null)
            throw new NullPointerException("actionBar.getCustomView() return null.");
        // For both texts, null leaves the view untouched, an empty string hides it and any other
        // value is set on it.
        if (returnText != null) {
            Button button = view.findViewById(R.id.btn_return);
            if (returnText.length() == 0) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(returnText);
                button.setOnClickListener(onClickListener);
            }
        }
        if (title != null) {
            TextView titleView = view.findViewById(R.id.tv_title);
            if (title.length() == 0) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // Drawables without a positive intrinsic size, such as plain color drawables, can't be
        // drawn this way and yield null.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            miui.cloud.common.XLogger.logd("UIUtils", "create new bitmap");
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole bitmap, so the drawable fills it at its intrinsic size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        miui.cloud.common.XLogger.logd("UIUtils", "can not create bitmap");
        return null;
    }

    public static void setProvisionText(Context context, TextView textView) {
        StringBuilder text = new StringBuilder();
        text.append("");
        text.append(String.format(context.getString(R.string.find_device_dspt_provision), miui.os.Build.IS_INTERNATIONAL_BUILD ? context
                        .getString(R.string.find_device_dspt_provision_2_int) : context.getString(R.string.find_device_dspt_provision_2)));
        // The text goes through Html.fromHtml, so markup in the resource strings is rendered
        // rather than shown as is.
        textView.setText(Html.fromHtml(text.toString()));
    }

    public static int getTitlePaddingTop(Context context) {
        // The title padding dimen is only a fallback; when the platform status bar height exists,
        // that value is used.
        return getStatusBarHeight(context, context.getResources().getDimensionPixelSize(R.dimen.brivator_main_title_padding_top));
    }
}
