/*
 * Inflates the info list layout and writes the app name followed by this package's version name
 * into its version text. If the package lookup throws NameNotFoundException, the error is logged
 * and the view is returned with the version text as the layout defines it.
 */
package co.dorvara.piclabstudio.info;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.Logger;

public class InfoListFragment extends Fragment {

    private static final String TAG = Logger.makeLogTag(InfoListFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_list, container, false);
        PackageInfo pinfo = null;
        try {
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            TextView versionText = (TextView) view.findViewById(R.id.version_text);
            // Reached only when the lookup succeeded, so pinfo is non-null here.
            versionText.setText(getString(R.string.app_name) + " " + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e.getMessage());
        }
        return view;
    }
}
