/*
 * Lists AppsModelClass entries with name, icon and package in a RecyclerView, like AppsListAdapter
 * but with one action per row. Tapping txt_update starts UninstallInfoActivity and passes the
 * row's name, package and target SDK as the extras App_Name, App_Package and App_TargetSdk. The
 * list is kept in a static field, so the adapter constructed last decides what every instance
 * shows.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Model.AppsModelClass;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.R;
import com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.UninstallInfoActivity;

import java.util.List;

public class UninstallListAdapter extends RecyclerView.Adapter<UninstallListAdapter.MyViewHolder> {
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so getItemCount and binding read whatever that
     * list holds at the time.
     */
    public static List<AppsModelClass> appsModelClassList;

    public UninstallListAdapter(Context context, List<AppsModelClass> appsModelClassList) {
        this.context = context;
        this.appsModelClassList = appsModelClassList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public UninstallListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UninstallListAdapter.MyViewHolder(inflater.inflate(R.layout.activity_uninstall_list_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final AppsModelClass appsModelClass = appsModelClassList.get(position);
        holder.list_app_name.setText(appsModelClass.getName());
        holder.app_icon.setImageDrawable(appsModelClass.getIcon());
        holder.app_package.setText(appsModelClass.getPackages());

        // Only txt_update gets a handler here; it is set on each bind so a reused holder opens the
        // details of the entry now at this position.
        holder.txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UninstallInfoActivity.class);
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

    /**
     * Looks up the four views once per inflated row so binding can set them directly.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView list_app_name, app_package, txt_update;
        ImageView app_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            app_icon = itemView.findViewById(R.id.app_icon);
            list_app_name = itemView.findViewById(R.id.list_app_name);
            app_package = itemView.findViewById(R.id.app_package);
            txt_update = itemView.findViewById(R.id.txt_update);
        }
    }
}
