/*
 * Shows the selected POI's first image, loaded from a local file, full screen under a transparent
 * status bar, with its title and a back arrow in the toolbar.
 */
package de.md.tourenapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PoiImage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.poi_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.pfeil_links);
        // These flags let the layout extend beneath the status bar while keeping its size stable
        // when system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The translucent status flag is cleared so that the transparent status bar color set next
        // takes effect.
        DestinationDetailActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView poiImage = (ImageView) findViewById(R.id.poi_image);
        // Only the first entry of the POI's image name array is loaded, and the bitmap comes from
        // a file rather than from the network.
        poiImage.setImageBitmap(MyApplication.loadBitbapFromFile(this, MyApplication.getSelectedPoi().getPoiImageName()[0]));

        TextView poiTitel = (TextView) findViewById(R.id.poi_titel);
        poiTitel.setText(MyApplication.getSelectedPoi().getPoiTitel());
    }
}
