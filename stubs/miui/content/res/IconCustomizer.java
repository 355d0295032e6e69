// Stand-in for the maker's theme icon customizer: an icon file name "<package>[.<name>].png" gives that package's icon (no theme engine is rebuilt).
package miui.content.res;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconCustomizer {

    public static Drawable getCustomizedIcon(Context context, String fileName) {
        String name = fileName.endsWith(".png") ? fileName.substring(0, fileName.length() - 4) : fileName;
        PackageManager pm = context.getPackageManager();
        // The longest leading part of the name that is an installed package.
        for (String pkg = name; pkg.indexOf('.') > 0; pkg = pkg.substring(0, pkg.lastIndexOf('.'))) {
            try {
                return pm.getApplicationIcon(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // try a shorter name
            }
        }
        return null;
    }

    public static Bitmap getRawIcon(String fileName) {
        Drawable icon = getCustomizedIcon(ActivityThread.currentApplication(), fileName);
        if (icon == null) {
            return null;
        }
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
