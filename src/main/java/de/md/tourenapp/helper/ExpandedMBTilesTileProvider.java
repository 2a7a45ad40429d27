/*
 * Reads map tiles from an .mbtiles SQLite file. The constructor opens the database once to read
 * the zoom range from metadata, and every tile read opens and closes it again. getTile serves
 * stored tiles directly from minzoom to maxzoom and builds maxzoom+1 tiles from the stored parent.
 * Any other zoom, a missing row or an undecodable parent gives NO_TILE.
 */
package de.md.tourenapp.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Serves the tiles of an offline map (.mbtiles: SQLite, tiles stored in TMS row order). Its zoom
 * range comes from the metadata table; one level past maxzoom is served by expanding the stored
 * parent tile: the quarter that the requested tile covers, scaled up to the tile size.
 */
public class ExpandedMBTilesTileProvider implements TileProvider {

    private final File mbtiles;
    private final int tileWidth;
    private final int tileHeight;
    private final int minZoom;
    private final int maxZoom;

    public ExpandedMBTilesTileProvider(File mbtiles, int tileWidth, int tileHeight) {
        this.mbtiles = mbtiles;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        SQLiteDatabase db = open();
        // Both zoom reads must succeed, or the constructor fails with IllegalStateException; the
        // finally block closes the database either way.
        try {
            minZoom = readZoom(db, "minzoom");
            maxZoom = readZoom(db, "maxzoom");
        } finally {
            db.close();
        }
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // For example, with maxzoom 16, zoom 17 passes this check and zoom 18 returns NO_TILE.
        if (zoom < minZoom || zoom > maxZoom + 1) {
            return NO_TILE;
        }
        if (zoom <= maxZoom) {
            byte[] data = readTile(x, y, zoom);
            return data == null ? NO_TILE : new Tile(tileWidth, tileHeight, data);
        }
        // Integer halving finds the parent: tile (5, 3) at zoom 17 lies in tile (2, 1) at zoom 16.
        byte[] parentData = readTile(x / 2, y / 2, zoom - 1);
        Bitmap parent = parentData == null ? null : BitmapFactory.decodeByteArray(parentData, 0, parentData.length);
        if (parent == null) {
            return NO_TILE;
        }
        int width = parent.getWidth() / 2;
        int height = parent.getHeight() / 2;
        // x % 2 and y % 2 pick the quarter: for (5, 3) both are 1, so the bottom-right quarter is
        // used, with its top left at (width, height).
        Bitmap quarter = Bitmap.createBitmap(parent, (x % 2) * width, (y % 2) * height, width, height);
        Bitmap expanded = Bitmap.createScaledBitmap(quarter, tileWidth, tileHeight, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The built tile is encoded as PNG whatever the stored format was; the quality value has
        // no effect on lossless PNG.
        expanded.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(tileWidth, tileHeight, out.toByteArray());
    }

    private SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(mbtiles.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static int readZoom(SQLiteDatabase db, String name) {
        Cursor cursor = db.rawQuery("SELECT value FROM metadata WHERE name = ?", new String[]{name});
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException(name + " missing in metadata");
            }
            // The value is parsed as a float and truncated, so a stored value such as "14.0" still
            // reads as 14.
            return (int) Float.parseFloat(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    /** The stored tile (x and y counted from the top left), or null. */
    private byte[] readTile(int x, int y, int zoom) {
        // Turns the top-left row count into the TMS bottom-left row: at zoom 2 there are 4 rows,
        // so y 0 becomes row 3.
        int tmsRow = (1 << zoom) - 1 - y;
        SQLiteDatabase db = open();
        try {
            Cursor cursor = db.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(tmsRow)});
            try {
                return cursor.moveToFirst() ? cursor.getBlob(0) : null;
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }
}
