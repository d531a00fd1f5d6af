/*
 * Callback for a tapped run, receiving the ArenaRun item behind the row.
 */
package com.galleto.arenaassistant.UI;

import com.galleto.arenaassistant.domain.ArenaRun;

public interface ArenaRunClickListener {
    void onArenaRunClicked(ArenaRun arenaRun);
}
