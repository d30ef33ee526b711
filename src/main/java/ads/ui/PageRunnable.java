/*
 * Recycles a page loader's presenter when run, passing its stored index as the recycle reason.
 */
package ads.ui;

public final class PageRunnable implements Runnable {
    public final int index;
    public final AdPager.PageLoader target;

    public PageRunnable(AdPager.PageLoader target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        target.presenter.recycle(index);
    }
}
