/*
 * Shows the saved works from a list that addItem and removeItem change in place, and each change
 * redraws the rows. Each row is inflated once, reused, and filled from its work: a picture found
 * by name, the text, the length and formatted time, and a playing label. One button listener,
 * registered with the id of a view in the row, is bound anew on every row, so a tap reports that
 * row, its position and its work.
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
import com.cysatra.soundmaker.adapter.base.AdapterCallbacks;
import com.cysatra.soundmaker.bean.WorksInfo;
import com.cysatra.soundmaker.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The saved works: each row shows the voice's picture and name, the text, length and time,
 * whether it plays, and an option button.
 */
public class WorksAdapter extends BaseAdapter {

    private final Context context;

    /**
     * This is the caller's list itself, so the caller sees every insert and removal made here.
     */
    private List<WorksInfo> data;

    private int buttonViewId;

    private AdapterCallbacks.OnItemButtonClickListener buttonClickListener;

    public WorksAdapter(Context context, List<WorksInfo> data) {
        this.context = context;
        this.data = data;
    }

    public List<WorksInfo> getData() {
        return data;
    }

    public void setData(List<WorksInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addItem(int position, WorksInfo item) {
        // position must lie between 0 and the current size. add shifts the later items up by one.
        data.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Removing at an index outside the list throws. Later items shift down by one, so their
        // positions change.
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * A tap on the view viewId in a row calls listener.
     */
    public void setOnItemButtonClickListener(int viewId, AdapterCallbacks.OnItemButtonClickListener listener) {
        buttonViewId = viewId;
        buttonClickListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_works, parent, false);
        }
        final WorksInfo info = data.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_works_pic))
                .setImageResource(DialogUtils.getResId(R.drawable.class, info.getPic()));
        ((TextView) convertView.findViewById(R.id.tv_works_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tv_works_word)).setText(info.getWord());
        // getTime is read as milliseconds since the epoch and shown in the device's time zone.
        // Locale.US keeps the digits Latin whatever the device language. A null length leaves only
        // the time; otherwise two spaces separate length and time.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(info.getTime()));
        ((TextView) convertView.findViewById(R.id.tv_works_info))
                .setText((info.getLength() == null ? "" : info.getLength() + "  ") + time);
        convertView.findViewById(R.id.tv_works_playing).setVisibility(info.isPlaying() ? View.VISIBLE : View.GONE);
        // The row is kept in a final local so that the click handler can pass it on as the anchor.
        final View row = convertView;
        View button = convertView.findViewById(buttonViewId);
        // Nothing is bound when no listener has been set or the row has no view with that id.
        if (button != null && buttonClickListener != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonClickListener.onItemButtonClick(v, row, position, info);
                }
            });
        }
        return convertView;
    }
}
