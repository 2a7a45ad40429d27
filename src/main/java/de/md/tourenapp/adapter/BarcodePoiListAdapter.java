/*
 * Lists barcode points of interest as rows, each with a title and a bookmark icon that shows
 * whether the point is a favorite. Tapping the icon is not handled by the adapter itself: it
 * forwards the row position and its bean to a listener registered through setCustomButtonListner,
 * if one is set.
 */
package de.md.tourenapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.md.tourenapp.R;
import de.md.tourenapp.data.BarcodePoiBean;

import java.util.List;

public class BarcodePoiListAdapter extends BaseAdapter {
    private Context context;
    private List<BarcodePoiBean> listData;
    private LayoutInflater layoutInflater;
    /**
     * Optional. It is read at click time, so a listener set after rows are drawn still receives
     * their clicks.
     */
    customButtonListener customListner;

    public interface customButtonListener {
        public void onClickListner(int position, BarcodePoiBean mBarcodePoiBean);
    }

    public BarcodePoiListAdapter(Context context, List<BarcodePoiBean> listData) {
        this.context = context;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);

    }

    public void setCustomButtonListner(customButtonListener listner) {
        this.customListner = listner;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return listData == null ? 0 : listData.size();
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
        LinearLayout layoutMain;
        TextView titel;
        ImageView icon;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so each row's holder
        // and click handler belong to this position alone.
        View v = layoutInflater.inflate(R.layout.item_list_barcode_poi, null);
        ViewHolder holder = new ViewHolder();

        holder.layoutMain = (LinearLayout) v.findViewById(R.id.layout_main);
        holder.titel = (TextView) v.findViewById(R.id.titel);
        holder.icon = (ImageView) v.findViewById(R.id.chevron);
        v.setTag(holder);


        final BarcodePoiBean currentBarcodePoiBean = listData.get(position);

        // A null entry leaves the row as inflated, with no title and no click handler.
        if (currentBarcodePoiBean != null) {
            holder.titel.setText(currentBarcodePoiBean.getTitle());
            // A filled bookmark marks favorites; others get the outline bookmark.
            if (currentBarcodePoiBean.isFavorite()) {
                holder.icon.setImageResource(R.drawable.bookmarked_icon_list);
            } else {
                holder.icon.setImageResource(R.drawable.bookmark_icon_list);
            }
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (customListner != null) {
                        customListner.onClickListner(position, currentBarcodePoiBean);
                    }
                }
            });
        }

        return v;
    }
}
