/*
 * Callback contract that receives a sync state together with its filter list adapter.
 */
package events;

import sync.FilterListAdapter;
import sync.SyncState;

public interface EventHandler {
  void onEvent(SyncState state, FilterListAdapter data);
}
