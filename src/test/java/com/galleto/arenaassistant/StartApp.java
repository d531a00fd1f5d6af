/*
 * Boots MainActivity under Robolectric and prints the text of each tile in its category grid. It
 * then prints the titles of the visible items of the options menu it inflated, which it reads by
 * reflection from the activity's private mMenu field.
 */
package com.galleto.arenaassistant;

import android.view.Menu;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the app's host here, starts MainActivity as the launcher does and this
 * prints what the main screen shows. Left out of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() runs create, start, postCreate, resume and visible, so the grid and the menu
        // exist before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.categoryGridViewMainPage);
        System.out.println("Main screen tiles:");
        // getChildCount covers only the views the grid has created, and the loop casts each one to
        // TextView.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  " + ((TextView) grid.getChildAt(i)).getText());
        }
        Menu menu = optionsMenu(activity);
        System.out.println("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("  " + menu.getItem(i).getTitle());
            }
        }
    }

    /** The menu that MainActivity inflated and keeps (AppCompat's action bar holds it, not the framework's window). */
    static Menu optionsMenu(MainActivity activity) {
        try {
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mMenu");
            field.setAccessible(true);
            // Gives null if the activity has not set the field yet, and start() then fails at
            // menu.size().
            return (Menu) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
