// Stand-in for an ad SDK's banner view class under the name the merged lambda app.filter.ui.NotifyDataSetRunnable
// casts its target to in its ad branch (kind 1); the app never posts that kind.
package app.ui;

public class AdView {
}
