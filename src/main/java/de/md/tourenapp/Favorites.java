/*
 * Keeps the user's favourite POIs in a file named favorites.json under the app's files directory,
 * in a folder per language and then per selected destination. The file holds an object whose
 * "favorites" key is an array of Gson-serialized beans. Each method rebuilds the path from the
 * current language and selected destination, so it acts on whichever destination is selected at
 * call time. createFileFavorites writes the file with a first entry, addFavoritesObject extends
 * it, and getAllFavorites reads it back for getPoiIsFavorite and removeFavorite, which deletes the
 * file once it is empty.
 */
package de.md.tourenapp;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import de.md.tourenapp.data.BarcodePoiBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites extends Application {
    private static final String FILE_NAME = "favorites.json";

    public static void createFileFavorites(Context mContext, BarcodePoiBean poi) {
        String lang = MyApplication.getLanguage(mContext);
        String localized_folder = lang +"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code();

        File dest_dir = new File(mContext.getFilesDir()+"/"+localized_folder);

        // File.mkdir makes only one level, so the language folder is created first and the
        // destination folder inside it second.
        if(!dest_dir.exists()) {
            String path_lang_scanner_json = lang +"/";

            File languages_dir = new File(mContext.getFilesDir()+ "/" + path_lang_scanner_json);

            if (!languages_dir.exists())
                languages_dir.mkdir();

            dest_dir.mkdir();
        }

        try {
            File myFile = new File(mContext.getFilesDir() + "/" + localized_folder, FILE_NAME);

            // An existing file is left as it is and the given POI is not added; callers check
            // extistsFavorites and use addFavoritesObject in that case.
            if (!myFile.exists()) {
                Gson gson = new Gson();
                String jsonPOI = gson.toJson(poi);

                try (FileWriter writer = new FileWriter(myFile.getAbsolutePath())) {
                    // Wraps the single serialized POI in the same {"favorites": [...]} shape that
                    // the readers below parse.
                    writer.write(" {  \"favorites\": [" + jsonPOI + "]}");
                    writer.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends one POI by reading the whole file, adding the bean and rewriting it. The file must
     * already exist: if it is missing, the buffer stays empty, parsing the empty text throws
     * JSONException and nothing is written. Ids are not compared, so adding the same POI twice
     * stores two entries.
     */
    public static void addFavoritesObject(Context mContext, BarcodePoiBean new_fav) {
        String lang = MyApplication.getLanguage(mContext);
        File myFile = new File(mContext.getFilesDir()+"/"+ lang +"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code(), FILE_NAME);

        BufferedReader bufferedReader = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(new FileReader(myFile.getAbsolutePath()));
            String line;
            while ((line = bufferedReader.readLine()) != null)
                stringBuffer.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String process_json = stringBuffer.toString();

        try {

            // A fresh object receives only the "favorites" array, so any other top-level key in
            // the file is not written back.
            JSONObject json_result_obj = new JSONObject();
            Gson gson = new Gson();

            // The bean goes through a Gson string and back into an org.json object so it can be
            // put into the parsed JSONArray.
            String json_object_to_add = gson.toJson(new_fav);

            JSONObject list_fav_object = new JSONObject(process_json);
            JSONObject object_to_add = new JSONObject(json_object_to_add);

            JSONArray jsonArray = list_fav_object.getJSONArray("favorites");

            jsonArray.put(object_to_add);

            json_result_obj.put("favorites", jsonArray);

            try (FileWriter writer = new FileWriter(myFile.getAbsolutePath())) {
                writer.write(json_result_obj.toString());
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the stored POIs, or null when the file is missing, unreadable, not a JSON object or
     * has no "favorites" key. Empty text parses to a JSON null, getAsJsonObject then throws, and
     * the catch below leads to null.
     */
    public static List<BarcodePoiBean> getAllFavorites(Context mContext) {

        String lang = MyApplication.getLanguage(mContext);
        File myFile = new File(mContext.getFilesDir()+"/"+ lang +"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code(), FILE_NAME);

        BufferedReader bufferedReader = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(new FileReader(myFile.getAbsolutePath()));
            String line;
            while ((line = bufferedReader.readLine()) != null)
                stringBuffer.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String process_json = stringBuffer.toString();

        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // BarcodePoiBean objects rather than maps.
            Type listType = new TypeToken<List<BarcodePoiBean>>() {
            }.getType();

            JsonParser jsonParser = new JsonParser();
            JsonObject json_object = jsonParser.parse(process_json).getAsJsonObject();

            if (json_object != null && json_object.get("favorites") != null) {
                JsonElement favorites = json_object.get("favorites");

                // Gson builds an ArrayList for a List type token.
                return new Gson().fromJson(favorites, listType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads and parses the whole file on each call, then scans it for the id, skipping null
     * entries; a missing file gives false.
     */
    public static boolean getPoiIsFavorite(Context mContext, int poi_id) {
        List<BarcodePoiBean> fav_list = getAllFavorites(mContext);
        if (fav_list != null && fav_list.size() > 0) {
            for (BarcodePoiBean poiBean : fav_list)
                if (poiBean != null && poiBean.getId() == poi_id)
                    return true;
        }
        return false;
    }

    /**
     * Checks only that the file exists, not that it holds entries or valid JSON.
     */
    public static boolean extistsFavorites(Context mContext) {
        String lang = MyApplication.getLanguage(mContext);
        String localized_folder = lang +"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code();

        try {
            return new File(mContext.getFilesDir() + "/" + localized_folder, FILE_NAME).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops the POI with the given id and rewrites the file, or deletes the file when nothing is
     * left. Example: with ids 3 and 7 stored, removing 7 leaves a file holding only 3; removing 3
     * next empties the list, so the file is deleted and the next add goes through
     * createFileFavorites.
     */
    public static void removeFavorite(Context mContext, int poi_id) {
        List<BarcodePoiBean> list = getAllFavorites(mContext);
        BarcodePoiBean removeFav = null;

        if (list != null){
            for(BarcodePoiBean poiBean:list)
                if (poiBean != null && poiBean.getId() == poi_id)
                    removeFav = poiBean;

            // At most one entry is removed per call, even when several share the id.
            if(removeFav != null){
                list.remove(removeFav);
            }
        }

        String language = MyApplication.getLanguage(mContext);
        File myFile = new File(mContext.getFilesDir()+"/"+ language +"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code(), FILE_NAME);

        // A null list, from a missing or unparsable file, also reaches the delete branch.
        if (list!=null && list.size()>0) {
            Gson gson = new Gson();
            String json = gson.toJson(list);

            try (FileWriter writer = new FileWriter(myFile.getAbsolutePath())) {
                writer.write(" {  \"favorites\": "+ json+"}");
                writer.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(myFile.exists()) {
            myFile.delete();
        }
    }

    /**
     * Deletes only the file for the currently selected language and destination; the folders stay.
     */
    public static void deleteFileFavorites(Context mContext){
        String language = MyApplication.getLanguage(mContext);
        File myFile = new File(mContext.getFilesDir()+"/"+ language +"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code(), FILE_NAME);

        if(myFile.exists())
            myFile.delete();

    }
}
