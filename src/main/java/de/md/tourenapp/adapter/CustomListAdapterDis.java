/*
 * Builds a destination's detail list: a header row with the destination cover, a second row with
 * the favorites button, then one row per tour. Positions are offset by two, so tour rows read
 * listData at position minus 2. getItemViewType keeps the three layouts apart so recycled views
 * match their row. Each tour row shows a number, up to three transport icons, a downloaded marker,
 * the title, and duration with distance. A colored overlay uses the color held by
 * DestinationDetailActivity and is hidden while that activity's list view is enabled.
 */
package de.md.tourenapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.md.tourenapp.DestinationDetailActivity;
import de.md.tourenapp.Favorites;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.data.TourBean;

import java.util.List;

public class CustomListAdapterDis extends BaseAdapter {
    private Context context;
    private List<TourBean> listData;
    private LayoutInflater layoutInflater;


    public CustomListAdapterDis(Context context, List<TourBean> listData) {
        this.context = context;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Two fixed rows come before the tours. Example: three tours give a count of 5, and
        // positions 2 to 4 show tours 0 to 2.
        return listData.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by all three row layouts; each branch of getView fills only the fields its layout
     * has.
     */
    static class ViewHolder {
        TextView countryNameView;
        TextView countryNameText;
        ImageView flagView;
        TextView numberView;
        ImageView transport_icon_1;
        ImageView transport_icon_2;
        ImageView transport_icon_3;
        ImageView iconTourDownloaded;
        TextView infoView;
        ConstraintLayout layoutColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header row. A recycled view can be reused here because getItemViewType gives position 0
        // its own type.
        if (position == 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_layout_dis2, null);
                holder = new ViewHolder();


                holder.countryNameView = convertView.findViewById(R.id.textView_countryName);
                holder.numberView = convertView.findViewById(R.id.number);
                holder.flagView = convertView.findViewById(R.id.imageView25);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.flagView.setImageResource(MyApplication.getCurrentCoverImageId(context));

            convertView.setOnClickListener(null);
            return convertView;
        } else if (position == 1) {
            // The favorites row is inflated anew on each call, so its text and visibility are set
            // from current state every time.
            convertView = layoutInflater.inflate(R.layout.list_item_barcode, null);
            ViewHolder holder = new ViewHolder();

            holder.layoutColor = convertView.findViewById(R.id.CoverColorHide);
            View scanner_button = convertView.findViewById(R.id.scanner_listbutton);

            // DestinationDetailActivity.color is a color string parsed by Color.parseColor, which
            // throws on an unrecognized format.
            holder.layoutColor.setBackgroundColor(Color.parseColor(DestinationDetailActivity.color));

            if (MyApplication.getSelectedDestination() != null) {
                MyApplication.getSelectedDestination().getBand();

                // With stored favorites, the button becomes a show-favorites entry with a bookmark
                // icon and no second text line; without favorites it is hidden. When no
                // destination is selected, the button keeps its inflated visibility.
                if (Favorites.extistsFavorites(context)) {
                    ImageView iconView = (ImageView) convertView.findViewById(R.id.scanner_listbutton_icon);

                    iconView.setImageResource(R.drawable.bookmark_grey);

                    TextView text = (TextView) convertView.findViewById(R.id.scanner_listbutton_text);
                    text.setText(R.string.show_favorites);

                    TextView textPOI = (TextView) convertView.findViewById(R.id.scanner_listbutton_text2);
                    textPOI.setVisibility(View.GONE);

                    scanner_button.setVisibility(View.VISIBLE);
                } else {
                    scanner_button.setVisibility(View.GONE);
                }
            }

            convertView.setTag(holder);
            // The context must be a DestinationDetailActivity. While its list view is enabled, the
            // overlay is cleared and removed from the layout.
            if (((DestinationDetailActivity)context).listView.isEnabled()) {
                holder.layoutColor.setBackgroundColor(Color.TRANSPARENT);
                holder.layoutColor.setVisibility(View.GONE);
            }
            return convertView;
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_layout_dis, null);
                holder = new ViewHolder();
                holder.layoutColor = convertView.findViewById(R.id.CoverColorHide);
                holder.numberView = convertView.findViewById(R.id.number);
                holder.transport_icon_1 = convertView.findViewById(R.id.transport_icon_1);
                holder.transport_icon_2 = convertView.findViewById(R.id.transport_icon_2);
                holder.transport_icon_3 = convertView.findViewById(R.id.transport_icon_3);
                holder.countryNameView = convertView.findViewById(R.id.textView_countryName);
                holder.infoView = convertView.findViewById(R.id.textViewNum);
                holder.iconTourDownloaded = convertView.findViewById(R.id.iconTourDownloaded);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Tour index is the position minus the two fixed rows.
            TourBean tourBean = listData.get(position - 2);


            // The marker uses INVISIBLE rather than GONE, so it keeps its space and the row does
            // not shift. A destination must be selected: its code together with the tour id
            // identifies the download.
            if (MyApplication.isTourDownloaded(context, MyApplication.getSelectedDestination().getMpapi_destination_code(), tourBean.getTourId())) {
                holder.iconTourDownloaded.setVisibility(View.VISIBLE);
            } else {
                holder.iconTourDownloaded.setVisibility(View.INVISIBLE);
            }

            holder.layoutColor.setBackgroundColor(Color.parseColor(DestinationDetailActivity.color));

            // The default number is the last character of the external id, and a nonzero tour
            // number replaces it. Example: an external id ending in 7 shows 7 when the tour number
            // is 0, and shows 12 when the tour number is 12.
            String number = tourBean.getExternalId().substring(tourBean.getExternalId().length() - 1);

            if (tourBean.getTourNumber() != 0) {
                number = "" + tourBean.getTourNumber();
            }


            holder.numberView.setText(number);
            holder.numberView.setTextSize(65);
            // A null or empty transport list hides all three icons. Otherwise as many icons are
            // shown as there are modes, up to three, and the unused ones are removed from the
            // layout.
            if (null != tourBean.getTransportations() && tourBean.getTransportations().length > 0) {
                int size = tourBean.getTransportations().length;

                // There are three icons: four or more transport modes show their first three.
                switch (Math.min(size, 3)) {
                    default:
                        break;
                    case 1:

                        holder.transport_icon_1.setVisibility(View.VISIBLE);
                        // Each transport name, lowercased, is looked up as a drawable resource
                        // name.
                        holder.transport_icon_1.setImageResource(MyApplication.getDrawaableResIdByName(context, tourBean.getTransportations()[0].toLowerCase()));

                        holder.transport_icon_2.setVisibility(View.GONE);
                        holder.transport_icon_3.setVisibility(View.GONE);

                        break;
                    case 2:

                        holder.transport_icon_1.setVisibility(View.VISIBLE);
                        holder.transport_icon_1.setImageResource(MyApplication.getDrawaableResIdByName(context, tourBean.getTransportations()[0].toLowerCase()));

                        holder.transport_icon_2.setVisibility(View.VISIBLE);
                        holder.transport_icon_2.setImageResource(MyApplication.getDrawaableResIdByName(context, tourBean.getTransportations()[1].toLowerCase()));
                        holder.transport_icon_3.setVisibility(View.GONE);

                        break;
                    case 3:
                        holder.transport_icon_1.setVisibility(View.VISIBLE);
                        holder.transport_icon_1.setImageResource(MyApplication.getDrawaableResIdByName(context, tourBean.getTransportations()[0].toLowerCase()));

                        holder.transport_icon_2.setVisibility(View.VISIBLE);
                        holder.transport_icon_2.setImageResource(MyApplication.getDrawaableResIdByName(context, tourBean.getTransportations()[1].toLowerCase()));

                        holder.transport_icon_3.setVisibility(View.VISIBLE);
                        holder.transport_icon_3.setImageResource(MyApplication.getDrawaableResIdByName(context, tourBean.getTransportations()[2].toLowerCase()));

                        break;

                }

            } else {
                holder.transport_icon_1.setVisibility(View.GONE);
                holder.transport_icon_2.setVisibility(View.GONE);
                holder.transport_icon_3.setVisibility(View.GONE);
            }
            // HTML is decoded before uppercasing, because uppercased entities such as "&AMP;"
            // would no longer decode.
            holder.countryNameView.setText(Html.fromHtml((tourBean.getTourTitle())).toString().toUpperCase());
            // Duration and distance are joined with a comma and two spaces, then decoded as HTML.
            holder.infoView.setText(Html.fromHtml(tourBean.getTotalDwellTimeDis() + ",  " + tourBean.getTravelDistanceDis()));


            // Rows alternate by position parity. Position 2, the first tour, is even and gets the
            // alternate background; position 3 gets the regular one.
            if (position > 1) {
                if (position % 2 != 0) {
                    convertView.setBackgroundResource(R.drawable.artists_list_backgroundcolor);
                } else {
                    convertView.setBackgroundResource(R.drawable.artists_list_background_alternate);
                }
            }
            if (((DestinationDetailActivity)context).listView.isEnabled()) {
                holder.layoutColor.setBackgroundColor(Color.TRANSPARENT);
                holder.layoutColor.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Must cover every value getItemViewType returns, 0 to 2, because ListView keeps a separate
     * recycling pool for each type.
     */
    @Override
    public int getViewTypeCount() {
        // row layout count
        return 3;
    }

    /**
     * The header, the favorites row and the tour rows each get their own type, so a recycled
     * convertView always has the layout its branch in getView expects.
     */
    @Override
    public int getItemViewType(int position) {
        // row layout for the position
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }


    }
}
