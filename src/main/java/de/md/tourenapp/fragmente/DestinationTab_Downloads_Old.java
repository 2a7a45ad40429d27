/*
 * Shows the downloaded destinations with the same adapter and layout as the all-destinations tab,
 * including its listViewMain list, and opens the destination detail screen on a tap. The data
 * comes from getDownloadedDestinations of the host, which must be a DestinationListActivity. The
 * tapped destination is passed on by storing it in MyApplication before the activity starts.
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
import java.util.List;

    /*
    Diese Klasee wird angezeigt, wenn im Hauptfenster der Karteikarte die heruntergeladenen Wanderwege angezeigt werden.

     */


    public class DestinationTab_Downloads_Old extends Fragment {

        public List<DestinationBean> list = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_destination_all, container, false);

            ListView listView;


            // The list is read once when the view is built. There is no onResume refresh here, so
            // it changes only when the view is recreated.
            List<DestinationBean> downloadedDestinations = ((DestinationListActivity) getActivity()).getDownloadedDestinations();
            listView = (ListView) rootView.findViewById(R.id.listViewMain);

            listView.setAdapter(new DestinationListAdapter(getActivity(),downloadedDestinations));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DestinationBean item = (DestinationBean) listView.getItemAtPosition(position);
                    // Storing the selection before startActivity lets the detail screen read it
                    // from MyApplication once it starts.
                    MyApplication.setSelectedDestination(item);
                    Intent i = new Intent(listView.getContext(), DestinationDetailActivity.class);
                    startActivity(i);

                }
            });

            return rootView;
        }

    }
