/*
 * Decodes map tile bitmaps from the app's assets or from a file path. The location is built by
 * formatting the tile's String data with its column and row. Both methods share the static decode
 * options and return null when the data isn't a String or the source can't be opened or decoded.
 */
package tileview.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import tileview.tiles.Tile;

public class BitmapProviderAssets implements BitmapProvider {
	private final static BitmapFactory.Options OPTIONS;

	static {
		OPTIONS = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel with no alpha, so a 256 by 256 tile takes 131072 bytes
		// instead of 262144; inSampleSize 1 keeps full resolution.
		OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
		OPTIONS.inSampleSize = 1;
		OPTIONS.inJustDecodeBounds = false;
	}

	/**
	 * Decodes the asset named by the tile's data, a format pattern filled in with
	 * the tile's column and row. Returns {@code null} if the tile can't be loaded.
	 */
	@Override
	public Bitmap getBitmap(final Tile tile, Context context) {
		final Object data = tile.getData();
		if (data instanceof String ) {
			String pattern = (String) tile.getData();
			
			// Column is the first format argument and row the second: pattern "tiles/%d_%d.png"
			// with column 3 and row 5 gives "tiles/3_5.png".
			final String path = String.format(pattern, tile.getColumn(), tile.getRow());
			
			final AssetManager assets = context.getAssets();
			InputStream input = null;
			
			try {
				input = assets.open(path);
				if (input == null) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
			
			try {
				return BitmapFactory.decodeStream(input, null, OPTIONS);
			} catch (OutOfMemoryError oome) {
				return null;
			} catch (Exception e) {
			} finally {
				try {
					// Runs on every exit after the stream opened, including the out-of-memory
					// return and a swallowed decode exception, which falls through to the final
					// null.
					input.close();
				} catch (IOException e) {
				}
			}
		}

		// this tile can't be loaded
		return null;
	}

	@Override
	public Bitmap getBitmapBySd(Tile tile, Context context) {
		final Object data = tile.getData();
		if (data instanceof String ) {
			String pattern = (String) tile.getData();
			final String path = String.format(pattern, tile.getColumn(), tile.getRow());
			
			// Here the formatted string is a file-system path, not an asset name; a missing file
			// throws from the FileInputStream constructor and ends in the outer catch, giving
			// null.
			File file = new File(path);
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				try {
					return BitmapFactory.decodeStream(inputStream, null, OPTIONS);
				} catch (OutOfMemoryError oome) {
					Log.e("BitmapProviderAssets", "---------------out of memory error");
					return null;
				} catch (Exception e) {
					Log.e("BitmapProviderAssets", "---------------out of memory error");
					return null;
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			} catch (Exception e) {
				Log.e("BitmapProviderAssets", "---------------out of memory error");
			}
		}

		// this tile can't be loaded
		return null;
	}
}
