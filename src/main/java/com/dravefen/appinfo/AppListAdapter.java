/*
 * Backs the app list, one row per AppInfo, with a parallel selected array holding each row's check
 * mark. Taps and long presses go to one listener set from outside, and the toggle and select-all
 * methods change the array and then ask for a rebind. onBindViewHolder draws each checkbox from
 * selected, so the array is the only place check state lives. getChooseItem turns that state back
 * into row positions.
 */
package com.dravefen.appinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private Context context;
    private List<AppInfo> appList;
    // Row N is appList item N; selected[N] says whether it is checked.
    private boolean[] selected;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public interface RecyclerViewOnItemClickListener {
        void onItemClickListener(View view, int position);

        boolean onItemLongClickListener(View view, int position);
    }

    public AppListAdapter(Context context, List<AppInfo> appList) {
        this.context = context;
        this.appList = appList;
        // The array is sized once, here, so appList must keep this size while the adapter is in
        // use; a longer list would index past selected in onBindViewHolder.
        selected = new boolean[appList.size()];
    }

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //选中或取消选中一行
    public void setSelectItem(int position) {
        // Flips just this position; notifyItemChanged rebinds only that row, and the rebind reads
        // the new value from selected.
        selected[position] = !selected[position];
        notifyItemChanged(position);
    }

    public void setSelectAllItem() {
        Arrays.fill(selected, true);
        // Every entry changes, so every bound row is rebound rather than notified one by one.
        notifyDataSetChanged();
    }

    public void setUnSelectAllItem() {
        Arrays.fill(selected, false);
        notifyDataSetChanged();
    }

    //选中行的位置，按列表顺序
    public List<Integer> getChooseItem() {
        // Scans in index order, so the result is always ascending: selected {false, true, false,
        // true} gives [1, 3]; nothing checked gives an empty list.
        List<Integer> chooseList = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) chooseList.add(i);
        }
        return chooseList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set once per row view: the listeners ask the holder for the position it shows now.
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, not captured at creation, so a recycled
                    // view reports the row it shows now; it is passed on unchecked.
                    onItemClickListener.onItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the press returns false, so it is not consumed.
                return onItemClickListener != null
                        && onItemClickListener.onItemLongClickListener(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo appInfo = appList.get(position);
        holder.ivIcon.setImageDrawable(appInfo.getIcon());
        holder.tvName.setText(appInfo.getName());
        holder.tvPackage.setText(appInfo.getPackageName());
        // The checkbox is set on every bind, so a recycled view never keeps the tick of the row it
        // showed before.
        holder.cbSelect.setChecked(selected[position]);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvPackage;
        CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            // The four child views are looked up once per holder, not on every bind.
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPackage = itemView.findViewById(R.id.tv_package);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
