/*
 * Shows a filterable list of destinations, each with a cover image chosen by its band, an
 * uppercased name and a background color. Two lists are kept: originListData holds every
 * destination and listData holds what is currently shown. filter rebuilds listData from
 * originListData, while removeItem and swapItems change both lists and refresh the view. Rows from
 * bands EURR and WORI use the destination's own color as background and leave the second title
 * empty. Other bands get a gray background and repeat the name in the destination's color.
 */
package de.md.tourenapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.md.tourenapp.R;
import de.md.tourenapp.data.DestinationBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DestinationListAdapter extends BaseAdapter {
    protected int layout;
    private Context context;
    /**
     * Rows currently shown; replaced by filter.
     */
    private List<DestinationBean> listData;
    /**
     * The full set that filter searches; it starts as the same list object as listData.
     */
    private List<DestinationBean> originListData;
    private LayoutInflater layoutInflater;

    public DestinationListAdapter(Context context, List<DestinationBean> listData) {
        this.context = context;
        this.listData = listData;
        this.originListData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView countryNameView;
        TextView countryNameView2;
        ImageView flagView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DestinationBean destinationBean = listData.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_layout_new, null);

            // EURR and WORI rows take the destination's own hex color with # prefixed, for example
            // FF8800 becoming #FF8800; other bands get light gray.
            if ("EURR".equals(destinationBean.getBand())) {
                convertView.setBackgroundColor(Color.parseColor("#" + destinationBean.getHtml_color()));
            } else if ("WORI".equals(destinationBean.getBand())) {
                convertView.setBackgroundColor(Color.parseColor("#" + destinationBean.getHtml_color()));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#E5E5E5"));
            }

            holder = new ViewHolder();
            holder.flagView = (ImageView) convertView.findViewById(R.id.imageView_flag);
            holder.countryNameView = (TextView) convertView.findViewById(R.id.textView_countryName);
            holder.countryNameView2 = (TextView) convertView.findViewById(R.id.textView3);
            convertView.setTag(holder);
        } else {

            // Set again for recycled rows, since the previous row may have had another band's
            // color.
            if ("EURR".equals(destinationBean.getBand())) {
                convertView.setBackgroundColor(Color.parseColor("#" + destinationBean.getHtml_color()));
            } else if ("WORI".equals(destinationBean.getBand())) {
                convertView.setBackgroundColor(Color.parseColor("#" + destinationBean.getHtml_color()));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#E5E5E5"));
            }
            holder = (ViewHolder) convertView.getTag();
        }

        // Underscores become spaces before HTML decoding and uppercasing; for example, new_york
        // shows as NEW YORK.
        holder.countryNameView.setText(Html.fromHtml(destinationBean.getDestiantion_name().replace("_", " ")).toString().toUpperCase());

        if ("EURR".equals(destinationBean.getBand())) {
            holder.countryNameView2.setText("");
        } else if ("WORI".equals(destinationBean.getBand())) {
            holder.countryNameView2.setText("");
        } else {
            // For other bands the second line drops underscores instead and uppercases in the
            // English locale, so new_york becomes NEWYORK.
            String title = destinationBean.getDestiantion_name().toUpperCase(Locale.ENGLISH);
            title = title.replaceAll("_", "");
            holder.countryNameView2.setText(title);
        }

        String color = destinationBean.getHtml_color();
        // html_color must be a hex string without the leading #; it colors the second line for
        // every band.
        holder.countryNameView2.setTextColor(Color.parseColor("#" + color));

        // The lowercased band code picks the cover mipmap, for example eurr_cover for band EURR.
        int imageId = this.getMipmapResIdByName((destinationBean.getBand().toLowerCase()));
        holder.flagView.setImageResource(imageId);

        final ViewHolder runnableHolder = holder;

        // Posting defers the marquee setting until the view's message queue runs it, after this
        // getView call has returned.
        holder.countryNameView2.post(new Runnable() {
            @Override
            public void run() {
                runnableHolder.countryNameView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        });

        return convertView;
    }

    /**
     * Looks up the name with the suffix _cover among the app's mipmap resources through
     * getIdentifier.
     */
    private int getMipmapResIdByName(String resName) {
        String pkgName = context.getPackageName();
        // 0 when no such resource exists
        int resID = context.getResources().getIdentifier(resName + "_cover", "mipmap", pkgName);
        Log.i("CustomListView", "Res Name: " + resName + "==> Res ID = " + resID);

        return resID;

    }

    /**
     * Matches the query as a case-insensitive substring of each destination name, using the
     * default locale, and keeps the full list's order. An empty query restores the full list
     * itself. Example: ber keeps Berlin and Bern.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        List<DestinationBean> mDestinationList = new ArrayList<DestinationBean>();
        if (charText == null || charText.length() == 0) {
            mDestinationList = originListData;
        } else {
            for (DestinationBean destinationBean : originListData) {
                if (destinationBean.getDestiantion_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mDestinationList.add(destinationBean);
                }
            }
        }
        listData = mDestinationList;
        notifyDataSetChanged();
    }

    /**
     * Removes the item from both lists so it stays gone after the next filter.
     */
    public void removeItem(DestinationBean destinationBean) {
        listData.remove(destinationBean);
        originListData.remove(destinationBean);
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists with the same new list, which drops any active filter.
     */
    public void swapItems(List<DestinationBean> destinationBeanList) {
        this.listData = destinationBeanList;
        this.originListData = destinationBeanList;
        notifyDataSetChanged();
    }
}
