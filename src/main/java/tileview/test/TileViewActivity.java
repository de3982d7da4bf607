package tileview.test;

import android.os.Bundle;
import android.view.ViewGroup;

import net.dortero.tsp.R;
import net.dortero.tsp.ui.base.MyBaseActivity;

import tileview.TileView;

/**
 * Base of the floor-map screen: shows parking_map and puts a TileView into its com_tileview
 * container. Setting the content view also injects the subclass's views.
 */
public class TileViewActivity extends MyBaseActivity {

	private TileView tileView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_map);
		tileView = new TileView(this);
		((ViewGroup) findViewById(R.id.com_tileview)).addView(tileView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public TileView getTileView() {
		return tileView;
	}

	/**
	 * Scrolls the map so that (x, y), in the coordinates given to defineBounds, is in the middle.
	 */
	public void frameTo(double x, double y) {
		tileView.scrollToAndCenter(x, y);
	}
}
