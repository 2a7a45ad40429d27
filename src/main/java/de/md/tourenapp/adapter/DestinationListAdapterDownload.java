/*
 * Binds downloaded destinations into list rows and groups them by band, with a divider and an
 * add-tour entry after each band's last row. It also filters rows by name and deletes a tour's
 * files once the user confirms. getView reads the shown list, and a delete tap stores that row's
 * bean in destinationBean. showDeleteDialog then leads to deleteSelectedTour, which reads that
 * field, so the field must be set before the dialog opens. listData is the list being shown and
 * originListData is the full set that filter searches; swapItems and removeItem update both.
 */
package de.md.tourenapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookSdk;

import de.md.tourenapp.DestinationDetailActivity;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.data.DestinationBean;
import de.md.tourenapp.fragmente.DestinationTab_Downloads;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DestinationListAdapterDownload extends BaseAdapter {

    /**
     * getView overwrites this with the band of every row it binds, so it holds the band of the row
     * bound most recently, not of any chosen entry.
     */
    public static String tourBand = "";
    private Context context;
    private List<DestinationBean> listData;
    /**
     * Full list that filter searches; listData is either this same list or a filtered copy built
     * from it.
     */
    private List<DestinationBean> originListData;
    DestinationBean aDestinationItem;
    /**
     * Bean of the row whose delete icon was tapped last; deleteCurrentTourFiles and
     * deleteSelectedTour read it after the user confirms.
     */
    DestinationBean destinationBean;
    Dialog dl;

    // Layout Inflater
    private LayoutInflater layoutInflater;
    protected int layout;


    //eigene Constructor
    public DestinationListAdapterDownload(Context aContext, List<DestinationBean> listData) {

        this.context = aContext;
        this.listData = listData;
        this.originListData = listData;
        layoutInflater = LayoutInflater.from(aContext);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
//item layout aufrufen
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_layout_downloads, null);
            holder = new ViewHolder();
            holder.flagView = convertView.findViewById(R.id.imageView_flag);
            holder.countryNameView = convertView.findViewById(R.id.textView_countryName);
            holder.countryNameView2 = convertView.findViewById(R.id.textView3);

            holder.tourFileSize = convertView.findViewById(R.id.tourFileSize);
            holder.line = convertView.findViewById(R.id.line);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.layout_addTour = convertView.findViewById(R.id.layout_addTour);
            // The holder is kept as the view's tag, so recycled views skip the findViewById
            // lookups.
            convertView.setTag(holder);
            convertView.setBackgroundColor(Color.parseColor("#E5E5E5"));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        aDestinationItem = (DestinationBean) getItem(position);
//item layout Elemente bespielen

        // divider only where the next entry belongs to another band
        if ((position + 1) < listData.size()) {

            // Example with bands A, A, B: row 0 hides the divider, and row 1 shows it because row
            // 2 starts band B.
            if (aDestinationItem.getBand().equals(listData.get(position + 1).getBand())) {
                holder.line.setVisibility(View.GONE);

            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

        }

        // the add-tour entry is shown after the last entry of each band
        if (position != listData.size() - 1 && (((position + 1) > listData.size()) || (aDestinationItem.getBand().equals(listData.get(position + 1).getBand())))) {

            // Hidden unless this is the last row or the next row has another band; with bands A,
            // A, B the entry shows on rows 1 and 2.
            holder.layout_addTour.setVisibility(View.GONE);

        } else {
            holder.layout_addTour.setVisibility(View.VISIBLE);
            // The listener reads the bean from the tag, so a click opens the destination currently
            // bound to this recycled view.
            holder.layout_addTour.setTag(aDestinationItem);

            holder.layout_addTour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DestinationBean tb = (DestinationBean) v.getTag();

                    // The selection is handed over through MyApplication; the intent itself
                    // carries no extras.
                    MyApplication.setSelectedDestination(tb);

                    Intent intent = new Intent(FacebookSdk.getApplicationContext(), DestinationDetailActivity.class);
                    // Starting an activity from the application context rather than from an
                    // activity needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FacebookSdk.getApplicationContext().startActivity(intent);
                }
            });

        }

        tourBand = aDestinationItem.getBand();


        holder.countryNameView.setText(aDestinationItem.getTourNumber() + "   " + Html.fromHtml(aDestinationItem.getDestiantion_name()));
        // post waits until the TextView has been laid out, so getLineCount reflects the real wrap
        // of the new text. One or two lines keep 17sp, three or four drop to 14sp, and more than
        // four leave the size as it was.
        holder.countryNameView.post(new Runnable() {

            @Override
            public void run() {
                int lineCount = holder.countryNameView.getLineCount();

                if (lineCount == 1) {
                    holder.countryNameView.setTextSize(17);
                } else if (lineCount == 2) {
                    holder.countryNameView.setTextSize(17);
                } else if (lineCount == 3) {
                    holder.countryNameView.setTextSize(14);
                } else if (lineCount == 4) {
                    holder.countryNameView.setTextSize(14);
                }

            }
        });

        holder.countryNameView2.setText("");

        String html_color = aDestinationItem.getHtml_color();

        // html_color comes without the leading hash, so "FF8800" becomes "#FF8800";
        // Color.parseColor throws IllegalArgumentException if the result is not a valid colour
        // string.
        holder.countryNameView2.setTextColor(Color.parseColor("#" + html_color));
        // The lowercased band name picks a mipmap named band plus "_cover", e.g. band "Alpen"
        // gives alpen_cover.
        int imageResId = getMipmapResIdByName(aDestinationItem.getBand().toLowerCase());
        holder.tourFileSize.setText(aDestinationItem.getTourFileSize());
        holder.flagView.setImageResource(imageResId);

        holder.countryNameView2.post(new Runnable() {

            @Override
            public void run() {
                holder.countryNameView2.setTextSize(46);
                holder.countryNameView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);


            }
        });

        // The delete listener also reads its bean from the tag and keeps it in destinationBean for
        // the confirm dialog.
        holder.delete.setTag(aDestinationItem);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destinationBean = ((DestinationBean) v.getTag());
                showDeleteDialog();
            }
        });


        return convertView;
    }


    //Method for filter the entries
    public void filter(String charText) {
        // Matching is a case-insensitive substring test on the destination name, e.g. "ber"
        // matches "Berlin".
        charText = charText.toLowerCase(Locale.getDefault());
        listData = new ArrayList<>();
        if (charText == null || charText.length() == 0) {
            // Empty text restores the full list itself rather than a copy of it.
            listData = originListData;
        } else {
            for (DestinationBean route : originListData) {
                if (route.getDestiantion_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    // Each call scans originListData, so narrowing from "be" to "ber" searches all
                    // entries again rather than the previous result.
                    listData.add(route);
                }
            }
        }
        notifyDataSetChanged();
    }

    private int getMipmapResIdByName(String resName) {
        String pkgName = context.getPackageName();
        // Return 0 if not found.
        int resID = context.getResources().getIdentifier(resName + "_cover", "mipmap", pkgName);
        Log.i("CustomListView", "Res Name: " + resName + "==> Res ID = " + resID);
        return resID;
    }

    public void removeItem(DestinationBean item) {

        // When listData and originListData refer to the same list, the second remove finds nothing
        // left and changes nothing.
        listData.remove(item);
        originListData.remove(item);
        this.notifyDataSetChanged();
    }

    public void swapItems(List<DestinationBean> items) {
        this.listData = items;
        // Both fields point at the new list, so any active filter is dropped.
        this.originListData = items;
        this.notifyDataSetChanged();
    }

    private boolean deleteCurrentTourFiles() {

        String tourPath = destinationBean.getTourPath();

        // Returns true when nothing exists at the path or when the rm process was launched; exec
        // starts the command without waiting for it to finish.
        File tourFile = new File(tourPath);
        if (tourFile.exists()) {
            // rm -r removes a whole directory tree as well as a single file.
            String[] deleteCmd = {"rm", "-r", tourPath};

            Runtime runtime = Runtime.getRuntime();

            try {
                runtime.exec(deleteCmd);

            } catch (IOException e) {

                // Only a failure to launch the process returns false, and then the entry stays in
                // the list.
                return false;
            }

        }

        return true;
    }

    /**
     * The positive button deletes the tour held in destinationBean; the negative button only
     * closes the dialog.
     */
    public void showDeleteDialog() {

        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_Tour))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedTour();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void deleteSelectedTour() {

        if (deleteCurrentTourFiles()) {
            // The entry is removed from the adapter that DestinationTab_Downloads holds
            // statically, and only after deleteCurrentTourFiles reports success.
            DestinationTab_Downloads.adapterDownloads.removeItem(destinationBean);
        }
    }

    // Hilfsklasse für Icons und Texte

    static class ViewHolder {
        ImageView flagView;
        TextView countryNameView;
        TextView countryNameView2;
        TextView tourFileSize;
        ImageView line;
        LinearLayout layout_addTour;
        ImageView delete;
    }


}
