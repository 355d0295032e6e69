/*
 * Shows the apps whose keys this device holds as grid cells, with the label above the icon. The
 * package list is a sorted copy taken when the adapter is built, so keys stored later appear only
 * in a new adapter.
 */
package applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appkeystore.AppKeyDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps whose keys this device holds: their icon and name, one grid cell each.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    private final Context context;
    private final List<String> packages;
    /**
     * Until setItemWidth is called, cells wrap their content.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public AppListAdapter(Context context) {
        this.context = context;
        this.packages = new ArrayList<>(AppKeyDao.getAppIds());
    }

    /**
     * This does not rebind cells, so the new width takes effect only when a cell is bound again.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PackageManager pm = context.getPackageManager();
        String pkg = packages.get(position);
        TextView view = (TextView) holder.itemView;
        // Layout params are set on every bind, so a recycled cell picks up the current item width.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            view.setText(pm.getApplicationLabel(info));
            view.setCompoundDrawablesWithIntrinsicBounds(null, pm.getApplicationIcon(info), null, null);
        } catch (PackageManager.NameNotFoundException e) {
            view.setText(pkg);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
