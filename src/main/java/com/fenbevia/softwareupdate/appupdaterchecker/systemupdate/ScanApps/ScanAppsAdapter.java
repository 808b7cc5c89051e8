/*
 * Shows each SoftwareModel as a row with its name, installed version, store version and an icon
 * looked up by package name. Tapping the row or its arrow opens AppDetailActivity, passing the
 * whole list and the tapped position. The list is held by reference, so in-place changes to it,
 * such as the sort in ScanAppsActivity.getBundle, show up here.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.ScanApps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bot.box.appusage.utils.UsageUtils;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.SoftwareModel;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.R;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.apps.AppDetailActivity;

import java.util.ArrayList;

public class ScanAppsAdapter extends RecyclerView.Adapter<ScanAppsAdapter.ScanViewHolder> {

    /**
     * Not copied; getItemCount and onBindViewHolder read the caller's list directly.
     */
    private final ArrayList<SoftwareModel> appsList;
    private final Context context;

    public ScanAppsAdapter(ArrayList<SoftwareModel> appsList, Context context) {
        this.appsList = appsList;
        this.context = context;
    }

    @NonNull
    @Override
    public ScanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_app_item_layout, parent, false);
        return new ScanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScanViewHolder holder, final int position) {

        SoftwareModel softwareModel = appsList.get(position);
        holder.appName.setText(softwareModel.getName());
        holder.currVersion.setText("Current Version" + " : " + softwareModel.getCurrVersion());
        holder.updateVersion.setText("Update Version" + " : " + softwareModel.getNewVersion());

        // The icon comes from the package name rather than the model's appIcon, which is null for
        // models rebuilt from a parcel.
        holder.appIcon.setImageDrawable(UsageUtils.parsePackageIcon(softwareModel.getPkgName(), R.mipmap.ic_launcher));

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time.
                startNewActivity(position);
            }
        });

        holder.nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(position);
            }
        });

    }

    private void startNewActivity(int position) {
        Intent goto_details = new Intent(context, AppDetailActivity.class);
        // NEW_TASK lets the start succeed even when context is not an Activity.
        goto_details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        goto_details.putExtra("position", position);
        Bundle bundle = new Bundle();
        // The whole list is parceled, so the receiver gets every row without icons or dates and
        // picks the tapped one by the "position" extra.
        bundle.putParcelableArrayList("list", appsList);
        goto_details.putExtras(bundle);
        context.startActivity(goto_details);

    }


    @Override
    public int getItemCount() {
        return appsList.size();
    }


    /**
     * Looks up each row's views once when it is inflated, so binding only sets their contents.
     */
    public class ScanViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView appName, currVersion, updateVersion;
        ImageView appIcon, nextArrow;

        ScanViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;

            appName = itemView.findViewById(R.id.app_name);
            currVersion = itemView.findViewById(R.id.curr_version);
            updateVersion = itemView.findViewById(R.id.update_version);
            appIcon = itemView.findViewById(R.id.app_icon);
            nextArrow = itemView.findViewById(R.id.next_arrow);

        }
    }
}
