/*
 * Builds the home screen's list: each gallery title resource is resolved to text and shown in a
 * ListView, and a tap on a row starts the gallery activity at the same position through Navigator.
 */
package com.mivorio.dev451694.app433481;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher's home, activity 000: lists the galleries by title; choosing one opens its grid.
 */
public class MainActivity extends MivorioActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to TITLES: index i of both arrays is the same gallery, so the two arrays must keep
     * the same order and the same length.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery175843.class, Gallery175844.class, Gallery53746.class, Gallery53747.class,
            Gallery53748.class, Gallery53749.class, Gallery53750.class, Gallery68037.class
    };

    private static final int[] TITLES = {
            R.string.Gallery175843_activity_title, R.string.Gallery175844_activity_title,
            R.string.Gallery53746_activity_title, R.string.Gallery53747_activity_title,
            R.string.Gallery53748_activity_title, R.string.Gallery53749_activity_title,
            R.string.Gallery53750_activity_title, R.string.Gallery68037_activity_title
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the string resources to plain text first, because ArrayAdapter shows each
        // element's toString() in the row.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView galleries = (ListView) findViewById(R.id.galleries);
        galleries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        galleries.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes GALLERIES directly, which holds because the adapter was built
        // from TITLES.length titles in the same order.
        Navigator.startActivity(this, new Intent(this, GALLERIES[position]));
    }
}
