// Stand-in for an internal class of the myTarget/VK ads SDK (UI layer, renamed into the app's packages), which is
// not served here. The app's merged lambda classes name it only in branches that objects of the SDK reach.
package ads.ui;

public abstract class CountdownTimer {
    public java.util.ArrayList<?> options;
    public android.view.ViewGroup container;
    public boolean closeAfterSubmit;

    public abstract void submitOption(ads.FeedbackOption option, int source, ads.SubmitCallback callback, Object selection);

    public abstract void close();
}
