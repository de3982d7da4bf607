package tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import tileview.tiles.Tile;

/**
 * Interface that provides bitmaps to renderers based on {@link Tile} instances.
 */
public interface BitmapProvider {
	/**
	 * Returns a {@link Bitmap} instance for the specified {@link Tile}.
	 * 
	 * @param tile
	 *            {@link Tile} instance being drawn.
	 */
	Bitmap getBitmap(Tile tile, Context context);
	
	/**
	 * Works like getBitmap, but opens the formatted path on the file system instead of in the app
	 * assets.
	 */
	Bitmap getBitmapBySd(Tile tile, Context context);
}
