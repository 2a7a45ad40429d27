/*
 * Lists the destinations the host activity reports as downloaded and, on a tap, finds the matching
 * tour in a JSON tour file and opens its summary screen. A tap stores the destination in
 * MyApplication first, because loadJSONFromFileOrAsset builds the file name from that selected
 * destination's band. getCurrentTour then parses the file and compares each tour title with the
 * destination name. The chosen destination and tour reach TourSummery through MyApplication, not
 * through the Intent. The adapter is kept in a static field so onResume can reload the list.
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

import com.facebook.FacebookSdk;

import de.md.tourenapp.DestinationListActivity;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.TourSummery;
import de.md.tourenapp.adapter.DestinationListAdapterDownload;
import de.md.tourenapp.data.DestinationBean;
import de.md.tourenapp.data.TourBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    /*
    Diese Klasee wird angezeigt, wenn im Hauptfenster der Karteikarte die heruntergeladenen Wanderwege angezeigt werden.

     */


    public class DestinationTab_Downloads extends Fragment {

        private ListView listViewDownloads;
        private TourBean currentTourItem;
        private DestinationBean currentDestinationitem;
        /**
         * Static and replaced on every onCreateView. onResume uses it, which works because the
         * fragment lifecycle creates the view before resuming.
         */
        public static DestinationListAdapterDownload adapterDownloads ;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_destination_downloads, container, false);




            listViewDownloads = (ListView) rootView.findViewById(R.id.listViewMainDownloads);

            // The host must be a DestinationListActivity. getDownloadedDestinations supplies the
            // first contents, which onResume later replaces.
            adapterDownloads = (new DestinationListAdapterDownload(getActivity(), ((DestinationListActivity) getActivity()).getDownloadedDestinations()));


            listViewDownloads.setAdapter(adapterDownloads);

            listViewDownloads.setOnItemClickListener(new AdapterView.OnItemClickListener() {



                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = listViewDownloads.getItemAtPosition(position);
                    // The cast comes before the null check. A null item casts to null and the tap
                    // is then ignored.
                    currentDestinationitem = (DestinationBean) item;
                    if (item != null) {

                        MyApplication.setSelectedDestination(currentDestinationitem);
                        // Must follow the line above: the file lookup reads the band of the
                        // selected destination, so storing it first makes the matching file load.
                        currentTourItem = getCurrentTour();
                        MyApplication.setSelectedTour(currentTourItem);

                        // Without a tour of that name there is no summary to show.
                        if (currentTourItem != null) {
                            Intent i = new Intent(listViewDownloads.getContext(), TourSummery.class);
                            startActivity(i);
                        }
                    }
                }
            });

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            adapterDownloads.notifyDataSetChanged();
            // Replaces the adapter's items with a fresh list from the host, so the list reflects
            // the host's state whenever the fragment resumes.
            adapterDownloads.swapItems(((DestinationListActivity) getActivity()).getDownloadedDestinationsRefresh());

        }

    // Tour Objekt erzeugen

    private TourBean getCurrentTour()  {

        // Every tour is scanned without stopping, so the last tour whose title equals the
        // destination name wins. If nothing matches, the file can't be read or the JSON fails
        // before a match, the result is null.
        currentTourItem = null;
        try {
            String json = loadJSONFromFileOrAsset();
            if (json == null) {
                return null;
            }
            JSONObject obj = new JSONObject(json);
            // The root object must hold a "tours" array. Any required key missing here or below
            // throws JSONException, which ends the scan early.
            JSONArray m_jArry = obj.getJSONArray("tours");

            for (int i = 0; i < m_jArry.length(); i++) {

                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String id = jo_inside.getString("id");
                String externalId = jo_inside.getString("externalId");
                JSONObject tourDescriptions = jo_inside.getJSONObject("tourDescriptions");


                // Tour Nr. lesen

                String tour_nr = "";
                // Only an externalId with exactly three underscore-separated parts yields a
                // number: "x_y_12" gives "12", while "x_12" leaves tour_nr empty.
                String[] parts = externalId.split("_");
                if (parts.length == 3) {

                    tour_nr = parts[2];


                }

                String tourTitle = tourDescriptions.getString("title");
                String tourTeaser = tourDescriptions.getString("teaser");
                String tourDescription = tourDescriptions.getString("description");
                JSONObject tourInfo = tourDescriptions.getJSONObject("tourInfo");
                // Optional tourInfo fields get defaults: totalDwellTime and travelDistance fall
                // back to an empty string, while cost, equipment and watchout fall back to a
                // single space.
                String totalDwellTime = "";
                if (tourInfo.has("totalDwellTime")) {
                    totalDwellTime = tourInfo.getString("totalDwellTime");
                }
                String travelDistance = "";
                if (tourInfo.has("travelDistance")) {
                    travelDistance = tourInfo.getString("travelDistance");
                }
                String cost =" ";
                if (tourInfo.has("cost")) {
                    cost = tourInfo.getString("cost");
                }
                String equipment = " " ;
                if(tourInfo.has("equipment")){
                    equipment = tourInfo.getString("equipment");
                }

                String watchout=" ";
                if(tourInfo.has("watchout") ){
                    watchout = tourInfo.getString("watchout");
                }

                // tourNumber sits on the tour object itself, not in tourInfo, and stays 0 when
                // absent. getInt throws JSONException if the key is present but not numeric.
                int tourNumber=0;

                if(jo_inside.has("tourNumber")){
                    tourNumber = jo_inside.getInt("tourNumber");
                }
                // The transportations array is required and is copied element by element into a
                // plain String array for TourBean.
                JSONArray transportationsJSONArray = jo_inside.getJSONArray("transportations");
                String[] transportations = new String[transportationsJSONArray.length()];
                for (int t = 0; t < transportationsJSONArray.length(); t++) {
                    transportations[t] = transportationsJSONArray.getString(t);
                }
                //Wenn die tour vom Destinatin "currentDestination" ist wird das TourBean Objekt returniert
                if (currentDestinationitem.getDestiantion_name().equals(tourTitle)) {

                    currentTourItem = new TourBean(""+externalId, ""+id, ""+tour_nr,
                            ""+tourTitle, ""+totalDwellTime, ""+travelDistance,
                            ""+tourTeaser, ""+cost, ""+equipment,
                            ""+watchout, tourDescription, tourNumber, transportations);

                }

            } // Ende for- Schleife

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return currentTourItem;
    }



    // Lesen der Datei JSON aus dem Device bzw. Asset

    public String loadJSONFromFileOrAsset() {
        String json = null;
        InputStream is = null;
        BufferedReader in =null;

        try {
            // Downloaded files live under <files dir>/<language>/destinations. For de, en and it,
            // the language code is both the folder name and the file name prefix.
            String path = MyApplication.getLanguage(FacebookSdk.getApplicationContext())+"/destinations";
            // Defaults to the de_ prefix, so any language other than en or it loads the German
            // file name; for example, band "North" gives "de_north_tours.json".
            String filename = "de_"+ MyApplication.getSelectedDestination().getBand().toLowerCase()+"_tours.json";


            String lang = MyApplication.getLanguage(FacebookSdk.getApplicationContext());
            if(lang.equals("de")){
                filename = "de_"+ MyApplication.getSelectedDestination().getBand().toLowerCase()+"_tours.json";
            }

            else if(lang.equals("en")){
                filename = "en_"+ MyApplication.getSelectedDestination().getBand().toLowerCase()+"_tours.json";
            }

            else if(lang.equals("it")){
                filename = "it_"+ MyApplication.getSelectedDestination().getBand().toLowerCase()+"_tours.json";
            }




            File f = new File(FacebookSdk.getApplicationContext().getFilesDir(), path+"/"+filename);

            // A downloaded file takes precedence. Without one, the bundled asset with the same
            // file name is read from the assets root rather than from a language folder.
            if (!f.exists()) {

                is = FacebookSdk.getApplicationContext().getAssets().open(filename);
                int size = is.available();

                byte[] buffer = new byte[size];
                // The whole asset is read in one call into a buffer sized by available(), then
                // decoded as UTF-8.
                is.read(buffer);

                json = new String(buffer, "UTF-8");

                return json;
            }

            String line;

            try {
                in = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(new File(FacebookSdk.getApplicationContext().getFilesDir(), path+"/"+filename))));

                StringBuilder sb = new StringBuilder();
                // readLine strips line breaks, so the file's lines are concatenated into one
                // string without separators.
                while ((line = in.readLine()) != null){
                    sb.append(line);}

                json  = sb.toString();



            } catch (FileNotFoundException e) {
                // Read failures are only logged. json stays null, and getCurrentTour then returns
                // null.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();


            }
        } catch (IOException ex) {
            // Reached when the asset can't be opened or read, so a destination with neither a
            // downloaded file nor a bundled asset gives null.
            ex.printStackTrace();
            return null;
        } finally {
            try {
                // At most one of the two streams is opened per call, and the null checks close
                // whichever one was used.
                if (is != null) is.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        return json;
    }

    }
