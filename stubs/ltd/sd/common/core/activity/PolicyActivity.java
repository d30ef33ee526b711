// Stand-in for the maker's common library screen ltd.sd.common.core.activity.PolicyActivity (not served):
// shows the page named by the "url" extra in a WebView, titled by the "title" extra.
package ltd.sd.common.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) setTitle(title);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) webView.loadUrl(url);
    }
}
