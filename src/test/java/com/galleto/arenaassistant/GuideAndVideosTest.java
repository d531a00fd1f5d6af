/*
 * Checks the two static screens under Robolectric: the videos list shows every title from the
 * resources and a tap opens the matching link, and the guide displays its string resource.
 */
package com.galleto.arenaassistant;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideAndVideosTest {

    @Test
    public void videosAreListedAndATapOpensItsLink() {
        OnlineVideosActivity activity = Robolectric.buildActivity(OnlineVideosActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.onlineVideosListView);
        String[] titles = activity.getResources().getStringArray(R.array.video_titles);
        // Row count must equal the titles array length.
        assertEquals(titles.length, list.getAdapter().getCount());
        // Row 1 shows the second title, the same index used for the link below.
        assertEquals(titles[1], ((TextView) list.getChildAt(1)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened data is links[1], confirming that titles and links pair by index.
        assertEquals(activity.getResources().getStringArray(R.array.video_links)[1], view.getDataString());
    }

    @Test
    public void guideShowsItsText() {
        BasicGuideActivity activity = Robolectric.buildActivity(BasicGuideActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.basicGuideTV)).getText().toString();
        assertEquals(activity.getString(R.string.basic_guide_text), text);
        // Also checks that the text mentions the two main tile names, New Arena and Arena Records.
        assertTrue(text.contains("New Arena") && text.contains("Arena Records"));
    }
}
