/*
 * Hosts a horizontal card carousel in a FrameLayout and records which cards the user actually saw.
 * The constructor wires a CarouselRecyclerView to a cards layout manager and a snap helper, then
 * registers this view for move-stop notices. Each time scrolling stops, cards at either edge that
 * are less than half shown are dropped from the visible range. Each remaining card not yet flagged
 * then gets one "show" stat tracked. The shown flags, card list and holder are read from the
 * listener cast to FileDataRepo, so any other listener type throws a ClassCastException when a
 * visible range is tracked.
 */
package ui.carousel;

import data.FileDataRepo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.my.target.core.ui.views.promo.style2.cards.CardsLayoutManagerS2;

import java.util.ArrayList;

import ads.ui.AdViewHolder;
import ads.ui.CardBanner;
import ads.ui.CarouselAdapter;
import ads.ui.CarouselRecyclerView;
import ads.ui.CarouselSnapHelper;
import ads.ui.StatTracker;
import ads.ui.ViewUtils;

public final class CarouselView extends FrameLayout implements CarouselRecyclerView.MoveStopListener {

    public final CarouselRecyclerView recyclerView;
    public final CarouselSnapHelper snapHelper;
    public final CardsLayoutManagerS2 layoutManager;

    public CardsShownListener listener;

    public CarouselView(@NonNull Context context) {
        super(context);

        recyclerView = new CarouselRecyclerView(context, null);

        CardsLayoutManagerS2 carouselLayoutManager = new CardsLayoutManagerS2(context, LinearLayoutManager.HORIZONTAL, false);
        carouselLayoutManager.a = this;
        recyclerView.setLayoutManager(carouselLayoutManager);

        layoutManager = carouselLayoutManager;
        snapHelper = new CarouselSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setMoveStopListener(this);

        addView(recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void onMoveStop() {
        trackVisibleCards();
    }

    /**
     * Send track request for events `show` of all currently viewed cards.
     * <p>
     * The final logic is as follows:
     * <ul>
     *     <li>If less than 50% of the first or last visible card is shown, it is not counted as visible</li>
     *     <li>Each visible card is tracked as shown only once.</li>
     * </ul>
     * </p>
     */
    private void trackVisibleCards() {
        // Without a listener nothing is tracked and no shown flags are set, so these cards can
        // still be tracked after a later move stop.
        if (listener == null) return;
        final LinearLayoutManager layoutManager = this.layoutManager;
        final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Either position is negative when nothing is laid out, for example with an empty adapter.
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) return;

        int firstPos = firstVisibleItemPosition;
        int lastPos = lastVisibleItemPosition;

        final View firstCard = layoutManager.findViewByPosition(firstVisibleItemPosition);
        final float firstCardPercentageShown = ViewUtils.visibleFraction(firstCard);
        // visibleFraction is compared as a percentage: if card 3 is first and 30 of it is shown,
        // counting starts at card 4.
        if (firstCardPercentageShown < 50) {
            firstPos++;
        }

        final View lastCard = layoutManager.findViewByPosition(lastVisibleItemPosition);
        final float lastCardPercentageShown = ViewUtils.visibleFraction(lastCard);
        // Likewise, if last card 7 is 40 shown, the range ends at card 6.
        if (lastCardPercentageShown < 50) {
            lastPos--;
        }

        // A single visible card that is under half shown moves firstPos past lastPos, so nothing
        // is tracked.
        if (firstPos <= lastPos) {
            int[] affectedPositions;
            if (firstPos == lastPos) {
                affectedPositions = new int[]{firstPos};
            } else {
                // For firstPos 2 and lastPos 4, amount is 3 and the array holds 2, 3, 4; the loop
                // advances firstPos as it fills the array.
                int amount = lastPos - firstPos + 1;
                affectedPositions = new int[amount];
                for (int i = 0; i < affectedPositions.length; i++) {
                    affectedPositions[i] = firstPos;
                    firstPos += 1;
                }
            }
            FileDataRepo tracker = (FileDataRepo) listener;
            for (int position : affectedPositions) {
                if (position >= 0) {
                    // Each card is tracked as shown only once.
                    boolean[] shownFlags = (boolean[]) tracker.shown;
                    // Positions past the flag array are skipped; because the flag is set before
                    // tracking, later stops ignore this position.
                    if (position < shownFlags.length && !shownFlags[position]) {
                        shownFlags[position] = true;
                        CardBanner banner = (CardBanner) ((ArrayList) tracker.items).get(position);
                        View hostView = ((AdViewHolder) tracker.holder).view;
                        String contextInfo = ViewUtils.getContextInfo(hostView.getContext());
                        // Stats are prepared with the host view's context info only when that info
                        // is available, but the show event is tracked either way.
                        if (contextInfo != null) {
                            StatTracker.prepare(banner.stats, contextInfo);
                        }
                        StatTracker.track(banner.stats, "show", 1, null);
                    }
                }
            }
        }
    }

    /**
     * Set an adapter for the underlying {@link RecyclerView} component.
     */
    public void setAdapter(CarouselAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Set the listener that tracks shown cards.
     */
    public void setListener(CardsShownListener listener) {
        // A new listener also brings the shown flags that later tracking reads, because those
        // flags come from the listener.
        this.listener = listener;
    }
}
