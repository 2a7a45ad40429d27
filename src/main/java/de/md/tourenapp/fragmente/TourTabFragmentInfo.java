/*
 * Shows the title and description of the tour currently stored in MyApplication, rendering both as
 * HTML. A tour must already be selected when the view is built, as the downloads tab stores one
 * before opening its summary screen.
 */
package de.md.tourenapp.fragmente;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;

    /*
    Diese Klasee wird angezeigt, wenn im Hauptfenster der Karteikarte eine Tour angezeigt wird

     */


    public class TourTabFragmentInfo extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tour_info, container, false);

            TextView titleTxt = (TextView) rootView.findViewById(R.id.tourTitel);
            // Html.fromHtml turns markup in the stored strings into styled text instead of showing
            // the tags.
            titleTxt.setText(Html.fromHtml(MyApplication.getSelectedTour().getTourTitle()));
            TextView descriptionTxt = (TextView) rootView.findViewById(R.id.tourDiscription);
            descriptionTxt.setText(Html.fromHtml(MyApplication.getSelectedTour().getDescription()));

            return rootView;
        }

    }
