/*
 * Contract for handling view clicks through one method that receives the clicked View.
 */
package net.dortero.tsp.interfaces;

import android.view.View;

public interface ClickManager {
    void manageAllClickEvents(View v);
}
