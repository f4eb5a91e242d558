/*
 * Lists a user's advice entries from a list that may be null, or that setData may swap out, which
 * redraws the list. Each row is inflated once and then reused. It is filled with the entry's
 * content, post time and reply, and the reply is coloured by the colour string the entry carries.
 */
package com.cysatra.soundmaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.bean.MsgBoardInfo;

import java.util.List;

/**
 * The user's advice entries: content, time and the reply in its colour. A null list shows nothing.
 */
public class MsgBoardAdapter extends BaseAdapter {

    private final Context context;

    /**
     * May be null. getCount then reports 0 rows, so no row is asked for.
     */
    private List<MsgBoardInfo> data;

    public MsgBoardAdapter(Context context, List<MsgBoardInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<MsgBoardInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_board, parent, false);
        }
        // Content, time and reply text are set on every call, since a reused row still shows the
        // previous entry.
        MsgBoardInfo info = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(info.getContent());
        ((TextView) convertView.findViewById(R.id.tv_msg_time)).setText(info.getPostTime());
        TextView reply = convertView.findViewById(R.id.tv_msg_reply);
        reply.setText(info.getReplyContent());
        try {
            // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws on anything it
            // cannot read.
            reply.setTextColor(Color.parseColor(info.getReplyColor()));
        } catch (Exception e) {
            // A missing or unreadable colour keeps the default text colour.
        }
        return convertView;
    }
}
