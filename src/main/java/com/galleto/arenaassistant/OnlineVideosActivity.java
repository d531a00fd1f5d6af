/*
 * Lists video titles from a string-array resource and, on a tap, asks the system to view the link
 * at the same index.
 */
package com.galleto.arenaassistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of arena videos; a tap opens the video's link.
 */
public class OnlineVideosActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_videos);

        // Titles and links are paired only by index, so the two arrays must have the same length
        // and order; a tapped row reads links[position].
        final String[] links = getResources().getStringArray(R.array.video_links);
        ListView listView = (ListView)findViewById(R.id.onlineVideosListView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.video_titles)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_VIEW with the parsed link lets whichever installed app handles that
                // scheme open it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[position])));
            }
        });
    }
}
