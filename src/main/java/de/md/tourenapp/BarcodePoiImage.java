package de.md.tourenapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

/**
 * Shows the first media image and its author name for the barcode POI currently selected in
 * MyApplication.
 */
public class BarcodePoiImage extends AppCompatActivity {

    String myUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.pfeil_links);
        // Lets the content draw behind the status bar; together with the transparent status bar
        // set below, the toolbar sits under it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // clear FLAG_TRANSLUCENT_STATUS flag:
        DestinationDetailActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        // finally change the color
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // The toolbar's navigation arrow acts like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.poi_image);

        // Only the first media entry is used, and the image is loaded only when the media list is
        // non-empty and its default URL non-null.
        if(MyApplication.getSelectedBarcodePoi().getPoi().getMedias() != null && !MyApplication.getSelectedBarcodePoi().getPoi().getMedias().isEmpty()) {
            if(MyApplication.getSelectedBarcodePoi().getPoi().getMedias().get(0).getDefaultImageUrl() != null) {
                myUrl = MyApplication.getSelectedBarcodePoi().getPoi().getMedias().get(0).getDefaultImageUrl();
                Picasso.with(this).load(myUrl).into(imageView);
            }
        }

        TextView poiTitel = (TextView)findViewById(R.id.poi_titel);

        // The title is set only when there is a media entry and its author and name are non-null;
        // otherwise the view is left unchanged.
        if(MyApplication.getSelectedBarcodePoi().getPoi().getMedias() != null && !MyApplication.getSelectedBarcodePoi().getPoi().getMedias().isEmpty()) {
            if(MyApplication.getSelectedBarcodePoi().getPoi().getMedias().get(0).getAuthor() != null) {
                if(MyApplication.getSelectedBarcodePoi().getPoi().getMedias().get(0).getAuthor().getName() != null) {
                    poiTitel.setText(MyApplication.getSelectedBarcodePoi().getPoi().getMedias().get(0).getAuthor().getName());
                }
            }
        }

        }

    }
