/*
 * Feeds a list of category entries to a list view, one row per entry showing its kind, its name
 * and a toggle that mirrors its selected flag. Rows are recycled through a ViewHolder kept in the
 * view tag, so view lookups happen only when a row is first inflated.
 */
package com.IxdaRo.OnTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class CatsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Static, so constructing a new adapter replaces the list that every instance reads.
     */
    private static ArrayList<CatsSearch> searchArrayList;

    CatsAdapter(Context context, ArrayList<CatsSearch> results) {
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, since the adapter keys nothing else.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.row_cat, parent, false);

            holder = new ViewHolder();

            holder.toggle_Selected = convertView.findViewById(R.id.toggle_Selected);

            holder.tv_Kind_Name = convertView.findViewById(R.id.tv_Kind_Name);
            holder.tv_Category_Name = convertView.findViewById(R.id.tv_Category_Name);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_Kind_Name.setText(searchArrayList.get(position).getMenu_Category_Kind_Desc_PL());
        holder.tv_Category_Name.setText(searchArrayList.get(position).getMenu_Category_Name_PL());

        // The toggle is set on every bind because a recycled row still shows the state of the
        // entry it last displayed.
        holder.toggle_Selected.setChecked(searchArrayList.get(position).isSelected());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_Kind_Name;
        TextView tv_Category_Name;

        ToggleButton toggle_Selected;
    }
}
