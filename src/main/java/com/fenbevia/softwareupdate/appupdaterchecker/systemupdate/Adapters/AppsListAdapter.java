package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.AppInfoActivity;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.AppsModelClass;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.R;

import java.util.List;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.MyViewHolder> {
    Context context;
    LayoutInflater inflater;
    /**
     * Static but set by the constructor, so each new adapter replaces the list that every instance
     * reads, both when binding and in getItemCount.
     */
    public static List<AppsModelClass> appsModelClassList;

    public AppsListAdapter(Context context, List<AppsModelClass> appsModelClassList) {
        this.context = context;
        this.appsModelClassList = appsModelClassList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public AppsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row's layout params are resolved against it.
        return new AppsListAdapter.MyViewHolder(inflater.inflate(R.layout.activity_apps_list_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final AppsModelClass appsModelClass = appsModelClassList.get(position);
        holder.list_app_name.setText(appsModelClass.getName());
        holder.app_icon.setImageDrawable(appsModelClass.getIcon());
        holder.app_package.setText(appsModelClass.getPackages());

        // Listeners are set on every bind, not once per holder, because holders are reused for
        // other positions and each handler must capture this row's appsModelClass.
        holder.txt_launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = context.getPackageManager();
                // Returns null when the package is not installed or has no launchable activity,
                // and then the toast below shows the package name.
                Intent launchIntent = pm.getLaunchIntentForPackage(appsModelClass.getPackages());
                if (launchIntent != null) {
                    context.startActivity(launchIntent);//null pointer check in case package name was not found
                } else {
                    Toast.makeText(context, appsModelClass.getPackages() + " Something Went Wrong, Please Try Again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appsModelClass.getPackages())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, anfe.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.txt_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same three extra keys as UninstallListAdapter, so both detail screens
                // receive a row in the same form.
                Intent intent = new Intent(context, AppInfoActivity.class);
                intent.putExtra("App_Name", appsModelClass.getName());
                intent.putExtra("App_Package", appsModelClass.getPackages());
                intent.putExtra("App_TargetSdk", appsModelClass.getTargetSdk());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appsModelClassList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView list_app_name, app_package, txt_launch, txt_update, txt_details;
        ImageView app_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            app_icon = itemView.findViewById(R.id.app_icon);
            list_app_name = itemView.findViewById(R.id.list_app_name);
            app_package = itemView.findViewById(R.id.app_package);
            txt_launch = itemView.findViewById(R.id.txt_launch);
            txt_update = itemView.findViewById(R.id.txt_update);
            txt_details = itemView.findViewById(R.id.txt_details);
        }
    }
}
