/*
 * Grid that renders a list of categories as centred text tiles with the category's image drawn
 * above the title, and reports tile taps to one optional listener as the tapped Category. The
 * listener is looked up at tap time, so it may be set after the grid exists.
 */
package com.galleto.arenaassistant.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.Category;

import java.util.List;

/**
 * A grid of category tiles, each the category's image above its title.
 */
public class CategoryGridView extends GridView {

    private CategoryClickListener mListener;

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onCategoryClicked((Category) parent.getItemAtPosition(position));
                }
            }
        });
    }

    public void setCategories(List<Category> categories) {
        // The base adapter inflates a TextView row; the tile reuses it and adds the picture.
        setAdapter(new ArrayAdapter<Category>(getContext(), android.R.layout.simple_list_item_1, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tile = (TextView) super.getView(position, convertView, parent);
                Category category = getItem(position);
                tile.setText(category.getTitle());
                tile.setGravity(Gravity.CENTER);
                // The drawable goes in the top slot at its own size, so it sits above the text.
                tile.setCompoundDrawablesWithIntrinsicBounds(null, category.getImage(), null, null);
                return tile;
            }
        });
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        mListener = listener;
    }
}
