/*
 * Shows every available destination in a list and, when one is tapped, stores it as the app-wide
 * selected destination and opens the detail screen. The data comes from the hosting activity,
 * which must be a DestinationListActivity for the cast to succeed. MyApplication carries the
 * choice to the next screen.
 */
package de.md.tourenapp.fragmente;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.md.tourenapp.DestinationDetailActivity;
import de.md.tourenapp.DestinationListActivity;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.adapter.DestinationListAdapter;
import de.md.tourenapp.data.DestinationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

    /*
    Diese Klasee wird angezeigt, wenn im Hauptfenster der Karteikarte alle verfügbaren Wanderwege angezeigt werden.

     */


    public class DestinationTab_All extends Fragment {

        public List<DestinationBean> list = new ArrayList<>();
        ArrayList<HashMap<String, String>> deL;
        public Intent myIntent;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_destination_all, container, false);

            ListView listView;


            // The host activity is asked for the list each time the view is built, so a recreated
            // view gets a fresh list.
            List<DestinationBean> availableDestinations = ((DestinationListActivity) getActivity()).getAvailableDestinations();
            listView = (ListView) rootView.findViewById(R.id.listViewMain);

            listView.setAdapter(new DestinationListAdapter(getActivity(),availableDestinations));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's items are DestinationBean objects. The selection is stored
                    // before the activity starts so the detail screen can read it from
                    // MyApplication.
                    DestinationBean item = (DestinationBean) listView.getItemAtPosition(position);
                    if (item != null) {
                        MyApplication.setSelectedDestination(item);
                        Intent i = new Intent(listView.getContext(), DestinationDetailActivity.class);
                        startActivity(i);
                    }

                }
            });

            return rootView;
        }

    }
