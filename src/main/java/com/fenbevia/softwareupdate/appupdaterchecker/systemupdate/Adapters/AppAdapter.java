/*
 * Feeds a RecyclerView with one row per AppData entry, showing its icon, name and time used.
 * updateData swaps the whole backing list and redraws; onCreateViewHolder inflates item_app_usage,
 * and the holder looks up its three views once; onBindViewHolder then fills them for each
 * position.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bot.box.appusage.model.AppData;
import bot.box.appusage.utils.UsageUtils;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the usage screen: icon, app name and time used.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.UsageViewHolder> {
    private final LayoutInflater inflater;
    /**
     * The adapter owns this list, and updateData copies the given entries into it. Later changes
     * to the caller's list do not reach the rows until updateData runs again.
     */
    private final List<AppData> appDataList = new ArrayList<>();

    public AppAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void updateData(List<AppData> usageData) {
        appDataList.clear();
        appDataList.addAll(usageData);
        // The whole list was replaced, so every visible row is rebound rather than a single range.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UsageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UsageViewHolder(inflater.inflate(R.layout.item_app_usage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UsageViewHolder holder, int position) {
        AppData appData = appDataList.get(position);
        holder.appIcon.setImageDrawable(UsageUtils.parsePackageIcon(appData.mPackageName, R.mipmap.ic_launcher));
        holder.appName.setText(appData.mName);
        // mUsageTime is in milliseconds and formatElapsedTime takes seconds. For example,
        // 3,725,400 ms becomes 3725 s and shows as 1:02:05; integer division drops any leftover
        // milliseconds.
        holder.usageTime.setText(DateUtils.formatElapsedTime(appData.mUsageTime / DateUtils.SECOND_IN_MILLIS));
    }

    @Override
    public int getItemCount() {
        return appDataList.size();
    }

    static class UsageViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName, usageTime;

        UsageViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            usageTime = itemView.findViewById(R.id.usage_time);
        }
    }
}
