package com.prilano.barcodeapp.ui.drawer;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The activity's navigation drawer: the layout that slides it and the list of its entries.
 */
public class NavigationDrawerHelper {
    public DrawerLayout drawerLayout;
    public View drawerView;
    int state;

    /**
     * Checks the entry of the screen shown: 0 (camera) Scan, 1 (settings) Settings, 2 (history)
     * History. Any other screen, such as 3 (a result), has no entry, so nothing is checked.
     */
    public void updateForState(int id, Activity activity) {
        state = id;
        ListView list = (ListView) drawerView;
        int position = id == 0 ? NavigationDrawerFactory.SCAN
                : id == 1 ? NavigationDrawerFactory.SETTINGS
                : id == 2 ? NavigationDrawerFactory.HISTORY : -1;
        if (position < 0) {
            list.clearChoices();
            // clearChoices leaves the rows as they were drawn; a new layout pass redraws them.
            list.requestLayout();
        } else {
            list.setItemChecked(position, true);
        }
    }
}
