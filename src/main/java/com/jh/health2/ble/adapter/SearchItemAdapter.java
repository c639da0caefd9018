/*
 * Lists BleEq devices found by a search, with name and MAC on each row and a connect button. The
 * adapter holds the BleSearchActivity itself, so a button press can hand the chosen device to that
 * activity's startConnected. Rows are recycled through a ViewHolder kept in the view tag, and
 * update swaps the backing list and redraws.
 */
package com.jh.health2.ble.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jh.health2.R;
import com.jh.health2.bean.BleEq;
import com.jh.health2.ble.BleSearchActivity;

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {

    private BleSearchActivity context;
    private List<BleEq> items;

    public SearchItemAdapter(BleSearchActivity context, List<BleEq> items) {
        this.context = context;
        this.items = items;
    }
    public void update( List<BleEq> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The activity also serves as the Context used for inflation.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_listview_search_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tvBleName);
            holder.tvBleMac = convertView.findViewById(R.id.tvBleMac);
            holder.btnConnect = convertView.findViewById(R.id.btnConnect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BleEq item = items.get(position);
        holder.tvName.setText(item.bleName);
        holder.tvBleMac.setText(item.bleMac);
        // A new listener is set on every bind so a recycled button always refers to this row's
        // position, and the item is fetched again at click time from the current list.
        holder.btnConnect.setOnClickListener(v -> {
            BleEq eq = items.get(position);
            context.startConnected(eq);
            Log.e("蓝牙模块","点击的设备:position="+position+" name:"+eq.bleName);
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvBleMac;
        Button btnConnect;
    }
}
