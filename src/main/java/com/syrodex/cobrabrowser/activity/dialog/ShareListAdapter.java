/*
 * Adapter that feeds ShareItem rows to the share dialog's ListView, each row showing the item's
 * icon resource and its name.
 */
package com.syrodex.cobrabrowser.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.R;

import java.util.ArrayList;

class ShareListAdapter extends BaseAdapter{

    LayoutInflater inflater;
    ArrayList<ShareItem> shareData;
    ListView shareListView;

    public ShareListAdapter(Context context, ListView listView, ArrayList<ShareItem> shareData) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shareData = shareData;
        shareListView = listView;
    }

    @Override
    public int getCount() {
        return shareData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's name string rather than the ShareItem itself.
        return shareData.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, which is affordable
        // for a list this short.
        View view = inflater.inflate(R.layout.share_item,null);

        ImageView iconImg = view.findViewById(R.id.shareIcon);
        TextView nameTxt = view.findViewById(R.id.shareName);

        ShareItem shareItem = shareData.get(position);
        iconImg.setImageResource(shareItem.getIcon());
        nameTxt.setText(shareItem.getName());

        return view;
    }
}
