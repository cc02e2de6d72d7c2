/*
 * Shows one web page in a WebView with a title bar and a back button. The page URL and title live
 * in two fields that the host sets through setUrl and setTitle before adding the fragment.
 * onSaveInstanceState stores them and onCreateView reads them back from the bundle, so a recreated
 * fragment loads the same page. The back button hands over to the activity's onBackPressed, so the
 * host decides whether to pop or finish.
 */
package co.dorvara.piclabstudio.info;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;

public class InfoWebFragment extends Fragment {

    private String url;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_web, container, false);
        // A saved state overrides whatever the setters stored.
        if (savedInstanceState != null) {
            setUrl(savedInstanceState.getString("url"));
            setTitle(savedInstanceState.getString("title"));
        }
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // url and title are read here, so setUrl and setTitle must be called before the view is
        // created; a recreated fragment has them from its saved state.
        webView.loadUrl(getUrl());
        // With a client set, links followed in the page load inside this WebView rather than in
        // another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // A null title leaves the layout's own text. The no-argument toUpperCase() uses the
        // default locale.
        if (getTitle() != null)
            ((TextView)view.findViewById(R.id.tv_info_web_title)).setText(getTitle().toUpperCase());
        view.findViewById(R.id.btn_info_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", getUrl());
        outState.putString("title", getTitle());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
