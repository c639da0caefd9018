/*
 * Binds a list of BleEq devices to ListView rows, each showing the name, battery percent, an image
 * chosen by name, and a connection-state label that also works as a connect button. update swaps
 * the backing list and redraws, and getView reuses rows through a ViewHolder kept in the view tag.
 * Tapping the label starts a connection through RefreshDataUtils only when the item's state is
 * neither 0 nor 1.
 */
package com.jh.health2.ble.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.health2.R;
import com.jh.health2.bean.BleEq;
import com.jh.health2.myutils.RefreshDataUtils;
import com.jh.health2.network.ConfigUtil;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    private Context context;
    private List<BleEq> items;

    public CustomAdapter(Context context, List<BleEq> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list reference rather than copying it, so later position lookups in getView and
     * in the click listener read whichever list is current.
     */
    public void update(List<BleEq> items) {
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
        // Inflation and view lookups happen only for a new row; a recycled row already carries its
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvPow = convertView.findViewById(R.id.tvPow);
            holder.tvConnState = convertView.findViewById(R.id.tvConnState);
            holder.ivDesc = convertView.findViewById(R.id.ivDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BleEq item = items.get(position);

        holder.tvName.setText(item.bleName);
        holder.tvPow.setText("电量:" + item.batteryInfo+"%");

        // Names containing ConfigUtil.BLE_NAME_SH get one image and every other name gets the
        // other, so a recycled row never keeps a stale image.
        if (item.bleName.contains(ConfigUtil.BLE_NAME_SH)) {
            holder.ivDesc.setImageResource(R.drawable.hw_sh_sb);
        }else {
            holder.ivDesc.setImageResource(R.drawable.hw_hd_sb);
        }

        // State 0 shows as connected and 1 as connecting, both in blue; any other value, such as
        // -1, shows a pink prompt to connect the device.
        if (item.state == 0) {
            holder.tvConnState.setText("已连接");
            holder.tvConnState.setTextColor(Color.parseColor("#2987FD"));
        } else if (item.state == 1) {
            holder.tvConnState.setText("连接中");
            holder.tvConnState.setTextColor(Color.parseColor("#2987FD"));
        }else {
            holder.tvConnState.setText("连接设备");
            holder.tvConnState.setTextColor(Color.parseColor("#FF4081"));
        }
        holder.tvConnState.setOnClickListener(v -> {
            // The item is read again at click time from the current list, so after update() the
            // click acts on whatever now sits at that position.
            BleEq itemEq = items.get(position);
            if (itemEq.state == 0 || itemEq.state == 1) {

            }else {
                RefreshDataUtils.connectEq(context, itemEq);
                Toast.makeText(context,"设备连接中",Toast.LENGTH_SHORT).show();
            }

        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvPow;
        TextView tvConnState;
        ImageView ivDesc;
    }
}
