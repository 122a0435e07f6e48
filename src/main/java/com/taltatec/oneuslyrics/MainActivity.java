/*
 * Launcher list: rows 0 to 4 start activities through Navigator, so the interstitial may run
 * first, and the last two rows run Market308484 and Market308486 instead of starting a screen.
 */
package com.taltatec.oneuslyrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's sections by their titles and opens the one tapped.
 */
public class MainActivity extends AndromoActivity {

    private static final Class<?>[] SCREENS = {Html136837.class, Html136838.class, Html136841.class,
            Html136842.class, Gallery203858.class};
    /**
     * TITLES has two more entries than SCREENS, and the row order follows both arrays, so adding a
     * screen means inserting its class and its title at the same index.
     */
    private static final int[] TITLES = {R.string.Html136837_activity_title, R.string.Html136838_activity_title,
            R.string.Html136841_activity_title, R.string.Html136842_activity_title,
            R.string.Gallery203858_activity_title, R.string.Market308484_title, R.string.Market308486_title};

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are resolved to strings because ArrayAdapter shows each item's toString().
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSection(position);
            }
        });
    }

    private void openSection(int position) {
        // Row 5 equals SCREENS.length and runs Market308484; row 6, or any higher position, runs
        // Market308486.
        if (position < SCREENS.length) {
            Navigator.startActivity(this, new Intent(this, SCREENS[position]));
        } else if (position == SCREENS.length) {
            new Market308484().runIntent(this);
        } else {
            new Market308486().runIntent(this);
        }
    }
}
