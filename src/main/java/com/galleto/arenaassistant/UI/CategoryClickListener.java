/*
 * Callback for a tapped category tile, receiving the Category item behind it.
 */
package com.galleto.arenaassistant.UI;

import com.galleto.arenaassistant.domain.Category;

public interface CategoryClickListener {
    void onCategoryClicked(Category category);
}
