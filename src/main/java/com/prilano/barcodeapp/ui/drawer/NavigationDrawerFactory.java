package com.prilano.barcodeapp.ui.drawer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.qrcodereaderpro.R;

/**
 * Fills the drawer of R.layout.barcode_capture with its entries (Scan, History, Settings,
 * Flashlight), each calling the activity, and optionally lets the action bar's home button open it.
 */
public final class NavigationDrawerFactory {
    static final int SCAN = 0;
    static final int HISTORY = 1;
    static final int SETTINGS = 2;
    static final int FLASHLIGHT = 3;

    private NavigationDrawerFactory() {
    }

    public static NavigationDrawerHelper create(final BarcodeCaptureActivity activity, boolean withToggle) {
        final NavigationDrawerHelper helper = new NavigationDrawerHelper();
        helper.drawerLayout = activity.findViewById(R.id.drawer_layout);
        final ListView list = activity.findViewById(R.id.navigation_drawer);
        helper.drawerView = list;

        String[] entries = new String[4];
        entries[SCAN] = activity.getString(R.string.camera_scan_title);
        entries[HISTORY] = activity.getString(R.string.drawer_history);
        entries[SETTINGS] = activity.getString(R.string.prefs_screen_title);
        entries[FLASHLIGHT] = activity.getString(R.string.drawer_flashlight);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                helper.drawerLayout.closeDrawer(list);
                if (position == SCAN) {
                    activity.resumeCamera();
                } else if (position == HISTORY) {
                    activity.showHistory();
                } else if (position == SETTINGS) {
                    activity.showPreferences();
                } else {
                    // toggleTorch toggles the torch. The click checked this entry, but the torch is
                    // no screen, so the entry of the screen shown is checked again.
                    activity.toggleTorch();
                    helper.updateForState(helper.state, activity);
                }
            }
        });

        if (withToggle) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, helper.drawerLayout,
                    R.string.drawer_open, R.string.drawer_close);
            helper.drawerLayout.addDrawerListener(toggle);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toggle.syncState();
            // The activity does not pass its menu items on, so a fragment without a view takes
            // the home button's click.
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager.findFragmentByTag(HomeButtonFragment.TAG) == null) {
                manager.beginTransaction().add(new HomeButtonFragment(), HomeButtonFragment.TAG).commit();
            }
        }
        return helper;
    }

    /**
     * Opens the drawer when the action bar's home button is clicked, or closes it when open.
     */
    public static class HomeButtonFragment extends Fragment {
        static final String TAG = "NavigationDrawerHome";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() != android.R.id.home) {
                return false;
            }
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawer_layout);
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
    }
}
