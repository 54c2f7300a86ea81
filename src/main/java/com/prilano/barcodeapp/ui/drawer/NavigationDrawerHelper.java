package com.prilano.barcodeapp.ui.drawer;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class NavigationDrawerHelper {
    public DrawerLayout drawerLayout;
    public View drawerView;

    public void updateForState(int id, Activity activity) {
    }
}
