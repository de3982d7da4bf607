/*
 * Pair of callbacks for loading more and for refreshing, each handed the PullToRefreshView
 * involved.
 */
package net.dortero.tsp.interfaces;

import net.dortero.tsp.common.views.PullToRefreshView;

public interface OnRefreshListener {
    void onLoading(PullToRefreshView view);

    void onRefresh(PullToRefreshView view);

}
