/*
 * Feeds a list whose row 0 is a header for the tour selected in MyApplication, followed by one row
 * per POI. The header shows the tour's number, up to three transport icons, its title and its
 * totals. Row p (p ≥ 1) shows POI p-1 with connecting lines and the distance onward to the next
 * POI. That row is highlighted when it matches the first visible position kept by
 * TourTabFragmentList. Two view types keep header and POI layouts from being recycled into each
 * other. Tapping the info icon of a POI with details stores the POI in MyApplication and opens
 * PoiActivity.
 */
package de.md.tourenapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.md.tourenapp.MyApplication;
import de.md.tourenapp.PoiActivity;
import de.md.tourenapp.R;
import de.md.tourenapp.data.PoiBean;
import de.md.tourenapp.data.TourBean;
import de.md.tourenapp.fragmente.TourTabFragmentList;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class PoiListAdapter extends BaseAdapter {

    private Context context;
    private List<PoiBean> listData;

    // Layout Inflater
    private LayoutInflater layoutInflater;

    //eigene Constructor
    public PoiListAdapter(Context aContext, List<PoiBean> listData) {

        this.context = aContext;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        // One extra row holds the tour header, so three POIs give a count of 4 and an empty list
        // still gives 1.
        return listData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return the last POI. An empty list has no POI to return.
        if (listData.isEmpty()) return null;
        if (position < listData.size()) {
            return listData.get(position);
        } else {
            return listData.get(listData.size() - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header row reuses the holder class and row layout of CustomListAdapterDis; POI rows
        // use their own holder.
        CustomListAdapterDis.ViewHolder holder;
        PoiListViewHolder poiHolder;

        //item layout aufrufen


        if (position == 0) {


            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_layout_dis, null);
                holder = new CustomListAdapterDis.ViewHolder();
                holder.layoutColor = (ConstraintLayout)convertView.findViewById(R.id.CoverColorHide);
                holder.numberView    = convertView.findViewById(R.id.number);
                holder.transport_icon_1 = convertView.findViewById(R.id.transport_icon_1);
                holder.transport_icon_2 = convertView.findViewById(R.id.transport_icon_2);
                holder.transport_icon_3 = convertView.findViewById(R.id.transport_icon_3);
                holder.countryNameView = (TextView) convertView.findViewById(R.id.textView_countryName);
                holder.infoView = (TextView) convertView.findViewById(R.id.textViewNum);
                convertView.setTag(holder);
            } else {

                holder = (CustomListAdapterDis.ViewHolder) convertView.getTag();
            }


            // The cover-colour area of that shared layout has no use in the header, so it is
            // cleared and hidden.
            holder.layoutColor.setBackgroundColor(Color.TRANSPARENT);
            holder.layoutColor.setVisibility(View.GONE);

            TourBean tb = MyApplication.getSelectedTour();

            // A nonzero tour number is shown as digits; zero falls back to the display string from
            // getNumberDis.
            if(MyApplication.getSelectedTour().getTourNumber()!=0){


                holder.numberView.setText("" +tb.getTourNumber());

            }else{

                holder.numberView.setText(tb.getNumberDis());
            }

            // There are three icons: a longer array shows its first three.
            if (tb.getTransportations() != null && tb.getTransportations().length > 0) {


                // With two transport modes, case 2 runs: it fills icons 1 and 2 and hides icon 3.
                // Each case sets the visibility of all three icons, so a recycled header keeps no
                // stale icon.
                switch (Math.min(tb.getTransportations().length, 3)) {

                    case 3:

                        holder.transport_icon_1.setVisibility(View.VISIBLE);
                        // Each mode name is lowercased and passed to
                        // MyApplication.getDrawaableResIdByName to find its drawable.
                        holder.transport_icon_1.setImageResource(MyApplication.getDrawaableResIdByName(context, tb.getTransportations()[0].toLowerCase()));
                        holder.transport_icon_2.setVisibility(View.VISIBLE);
                        holder.transport_icon_2.setImageResource(MyApplication.getDrawaableResIdByName(context, tb.getTransportations()[1].toLowerCase()));
                        holder.transport_icon_3.setVisibility(View.VISIBLE);
                        holder.transport_icon_3.setImageResource(MyApplication.getDrawaableResIdByName(context, tb.getTransportations()[2].toLowerCase()));

                        break;


                    case 2:

                        holder.transport_icon_1.setVisibility(View.VISIBLE);
                        holder.transport_icon_1.setImageResource(MyApplication.getDrawaableResIdByName(context, tb.getTransportations()[0].toLowerCase()));
                        holder.transport_icon_2.setVisibility(View.VISIBLE);
                        holder.transport_icon_2.setImageResource(MyApplication.getDrawaableResIdByName(context, tb.getTransportations()[1].toLowerCase()));
                        holder.transport_icon_3.setVisibility(View.GONE);
                        break;

                    case 1:

                        holder.transport_icon_1.setVisibility(View.VISIBLE);
                        holder.transport_icon_1.setImageResource(MyApplication.getDrawaableResIdByName(context, tb.getTransportations()[0].toLowerCase()));
                        holder.transport_icon_2.setVisibility(View.GONE);
                        holder.transport_icon_3.setVisibility(View.GONE);
                        break;
                }

            } else {

                // A null or empty transport array hides all three icons.
                holder.transport_icon_1.setVisibility(View.GONE);
                holder.transport_icon_2.setVisibility(View.GONE);
                holder.transport_icon_3.setVisibility(View.GONE);

            }

            // Html.fromHtml turns the markup into text, and toString drops the styling, so the
            // title shows as plain upper-case text.
            holder.countryNameView.setText(Html.fromHtml(MyApplication.getSelectedTour().getTourTitle()).toString().toUpperCase());


            // Dwell time and travel distance are joined with ", " into one line before the HTML is
            // parsed.
            holder.infoView.setText(Html.fromHtml(MyApplication.getSelectedTour().getTotalDwellTimeDis() + ", " + MyApplication.getSelectedTour().getTravelDistanceDis()));


        } else {


            // Row p shows POI p-1 because row 0 is the header.
            PoiBean poiData = (PoiBean) getItem(position - 1);
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.poi_item_new, null);
                poiHolder = new PoiListViewHolder();
                poiHolder.poiIcon = convertView.findViewById(R.id.poiIcon);
                poiHolder.pfeile = convertView.findViewById(R.id.pfeile);
                poiHolder.poiNumber = (TextView) convertView.findViewById(R.id.poiNumber);
                poiHolder.poiNameLayout = (TextView) convertView.findViewById(R.id.poiNameOne);
                poiHolder.lineUp = convertView.findViewById(R.id.lineUp);
                poiHolder.lineDown = convertView.findViewById(R.id.lineDown);
                poiHolder.layoutPoi = (ConstraintLayout) convertView.findViewById(R.id.layoutPoi);
                poiHolder.menu_screen_tour_lastspace = convertView.findViewById(R.id.menu_screen_tour_lastspace);
                poiHolder.poiDistance = (TextView) convertView.findViewById(R.id.distance);
                convertView.setTag(poiHolder);
            } else {

                poiHolder = (PoiListViewHolder) convertView.getTag();
            }
            poiHolder.lineUp.setVisibility(View.VISIBLE);
            poiHolder.lineDown.setVisibility(View.VISIBLE);

            // Row 1 holds the first POI, so the line above its icon is hidden; INVISIBLE keeps its
            // space, so the icons stay aligned.
            if (position == 1) {
                poiHolder.lineUp.setVisibility(View.INVISIBLE);
            } else {
                poiHolder.lineUp.setVisibility(View.VISIBLE);

            }

            // position equal to listData.size() is the last POI row: it has no line below, shows
            // the extra bottom space and has no onward distance.
            if (position == listData.size()) {
                poiHolder.lineDown.setVisibility(View.INVISIBLE);
                poiHolder.menu_screen_tour_lastspace.setVisibility(View.VISIBLE);

            } else {
                poiHolder.lineDown.setVisibility(View.VISIBLE);
                poiHolder.menu_screen_tour_lastspace.setVisibility(View.GONE);

            }


            // A non-empty POI number draws the row with a POI icon; an empty one draws it as a
            // waypoint.
            if (!"".equals(poiData.getPoiNumber())) {

                // The row equal to TourTabFragmentList's first visible position plus one for the
                // header gets the active icon and a bold title. For example,
                // firstVisibleListPosition 2 highlights row 3, which shows POI 2.
                if (position == TourTabFragmentList.firstVisibleListPosition + 1) {
                    poiHolder.poiIcon.setImageResource(R.mipmap.poi_map_active);
                    poiHolder.poiNumber.setTextColor(Color.WHITE);
                    poiHolder.poiNumber.setText(poiData.getPoiNumber());
                    poiHolder.poiNameLayout.setText(poiData.getPoiTitel());
                    poiHolder.poiNameLayout.setTypeface(Typeface.create("taz", Typeface.BOLD));
                } else {
                    poiHolder.poiIcon.setImageResource(R.mipmap.poi_map_inactive);
                    // Inactive numbers use blue text on the inactive icon, while the active row
                    // above uses white.
                    poiHolder.poiNumber.setTextColor(Color.parseColor("#008ACF"));
                    poiHolder.poiNumber.setText(poiData.getPoiNumber());
                    poiHolder.poiNameLayout.setText(poiData.getPoiTitel());
                    poiHolder.poiNameLayout.setTypeface(Typeface.create("taz", Typeface.NORMAL));
                }


            } else {

                if (position == TourTabFragmentList.firstVisibleListPosition + 1) {
                    poiHolder.poiIcon.setImageResource(R.mipmap.waypoint_active);
                    // Waypoint rows set the number text too, which here is the empty string the
                    // branch test found.
                    poiHolder.poiNumber.setText(poiData.getPoiNumber());
                    poiHolder.poiNameLayout.setText(poiData.getPoiTitel());
                    poiHolder.poiNameLayout.setTypeface(Typeface.create("taz", Typeface.BOLD));
                } else {

                    poiHolder.poiIcon.setImageResource(R.mipmap.waypoint);
                    poiHolder.poiNumber.setText(poiData.getPoiNumber());
                    poiHolder.poiNameLayout.setText(poiData.getPoiTitel());
                    poiHolder.poiNameLayout.setTypeface(Typeface.create("taz", Typeface.NORMAL));


                }
            }

            // distance to the next entry
            if (position != listData.size()) {
                // For row p, the onward distance comes from POI p, the entry after the shown POI
                // p-1. Double.parseDouble throws NumberFormatException on text that is not a
                // number.
                String currentPoiDis = listData.get(position).getPoiDistance();
                Double currentDis = Double.parseDouble(currentPoiDis);

                //Distanz in Meter
                if (currentDis < 1000) {

                    // Below 1000 the value is in metres and is cut down to whole metres, so 850.7
                    // becomes "850 m".
                    NumberFormat numberFormat = new DecimalFormat("0");
                    numberFormat.setRoundingMode(RoundingMode.DOWN);

                    poiHolder.poiDistance.setText(numberFormat.format(currentDis) + " m");
                    poiHolder.poiDistance.setTypeface(Typeface.create("taz", Typeface.BOLD));


                } else if (currentDis >= 1000 && currentDis <= 10000) {

                    // From 1000 to 10000 inclusive, it shows kilometres with one decimal rounded
                    // down, so 2380 becomes "2.3 km" and 10000 becomes "10.0 km".
                    currentDis = currentDis / 1000.0;

                    NumberFormat numberFormat = new DecimalFormat("0.0");
                    numberFormat.setRoundingMode(RoundingMode.DOWN);

                    poiHolder.poiDistance.setText(numberFormat.format(currentDis) + " km");
                    poiHolder.poiDistance.setTypeface(Typeface.create("taz", Typeface.BOLD));
                } else if (currentDis > 10000) {

                    // Above 10000 it shows whole kilometres rounded down, so 12500 becomes "12
                    // km".
                    currentDis = currentDis / 1000.0;

                    NumberFormat numberFormat = new DecimalFormat("0");
                    numberFormat.setRoundingMode(RoundingMode.DOWN);

                    poiHolder.poiDistance.setText(numberFormat.format(currentDis) + " km");
                    poiHolder.poiDistance.setTypeface(Typeface.create("taz", Typeface.BOLD));
                }

            } else {
                // The last POI has no next entry, so the text is cleared in case the view was
                // recycled from another row.
                poiHolder.poiDistance.setText("");

            }


            // Only POIs with details show the info icon and carry their bean as its tag.
            if (poiData.isGotDetails()) {
                poiHolder.pfeile.setImageResource(R.mipmap.info);
                poiHolder.pfeile.setTag(poiData);
                poiHolder.pfeile.setVisibility(View.VISIBLE);
            } else {
                poiHolder.pfeile.setVisibility(View.INVISIBLE);
            }


            // The listener checks the tag type and isGotDetails again before storing the POI in
            // MyApplication and starting PoiActivity from this adapter's context.
            poiHolder.pfeile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() != null && v.getTag() instanceof PoiBean) {

                        PoiBean pb = (PoiBean) v.getTag();

                        if (pb != null && pb.isGotDetails()) {
                            MyApplication.setSelectedPoi(pb);

                            Intent intent = new Intent(PoiListAdapter.this.context, PoiActivity.class);
                            PoiListAdapter.this.context.startActivity(intent);
                        }
                    }
                }
            });

        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // header row is type 0, POI rows are type 1
        if (position == 0) {
            // The list only hands getView a convertView of the same type, so each tag cast to its
            // holder class matches the layout.
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values that getItemViewType returns.
        return 2;
    }

    // Hilfsklasse für Icons und Texte

    static class PoiListViewHolder {
        ImageView poiIcon;
        ImageView pfeile;
        TextView poiNumber, poiNameLayout, poiDistance;
        PoiBean poiData;
        View lineUp, lineDown, menu_screen_tour_lastspace;
        ConstraintLayout layoutPoi;

    }

}
