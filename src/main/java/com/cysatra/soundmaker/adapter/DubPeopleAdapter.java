/*
 * Backs a grid of voices from a list the caller owns. Each cell is inflated once, reused, filled
 * from the voice at its position, and flagged selected when its position matches the one last
 * chosen. setSelectedPosition redraws every cell, so only one cell shows as chosen.
 */
package com.cysatra.soundmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.bean.DubPeopleInfo;
import com.cysatra.soundmaker.utils.DialogUtils;

import java.util.List;

/**
 * The voices grid: each cell shows a voice's picture, name and description, and the chosen one is
 * marked.
 */
public class DubPeopleAdapter extends BaseAdapter {

    private final Context context;

    private final List<DubPeopleInfo> dataList;

    /**
     * Starts at 0, so the first voice shows as chosen before any call to setSelectedPosition. A
     * position beyond the list marks no cell.
     */
    private int selectedPosition = 0;

    public DubPeopleAdapter(Context context, List<DubPeopleInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public List<DubPeopleInfo> getDataList() {
        return dataList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dub_people, parent, false);
        }
        // Every field is set on each call, because a reused cell still holds the previous voice's
        // picture, text and state. A picture name with no matching drawable gives id 0 from
        // getResId.
        DubPeopleInfo info = dataList.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_dub_pic))
                .setImageResource(DialogUtils.getResId(R.drawable.class, info.getPic()));
        ((TextView) convertView.findViewById(R.id.tv_dub_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tv_dub_des)).setText(info.getDes());
        // The selected state lets the layout's selector draw the mark. It is set to true or false
        // on every call, since a reused cell would otherwise keep its old mark.
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }
}
