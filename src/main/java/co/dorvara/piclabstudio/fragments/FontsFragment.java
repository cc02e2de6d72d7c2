/*
 * Runs the font picker panel: a grid of fonts read from a JSON raw resource, each name drawn in
 * its own typeface from the assets. Tapping a cell sends that font's description to the host, and
 * the alpha slider sends every value it takes. A dialog switches the grid between the full list
 * and the free entries only by rebuilding the adapter's list from the full one. Apply pops the
 * back stack.
 */
package co.dorvara.piclabstudio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.model.PackInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontsFragment extends PanelFragment {


    private FontsCallbacks callbacks;

    /**
     * Set through setAlpha before the view is built; it is used only as the slider's starting
     * value.
     */
    private int alpha;

    private GridView gridView;
    private FontAdapter adapter;
    /**
     * True shows every font; false shows only entries whose getFree is true.
     */
    private boolean showAllFonts = true;
    /**
     * The full parsed list; the adapter may hold a filtered subset of it.
     */
    private ArrayList<PackInfo> fonts = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fonts, container, false);
        root.findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping the back stack removes this panel; the host is then told through
                // onDetach.
                getFragmentManager().popBackStack();
            }
        });

        gridView = (GridView) root.findViewById(R.id.gv_fonts);

        adapter = new FontAdapter(getActivity());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's current list, so with the free filter on, position
                // counts free fonts only.
                PackInfo font = adapter.getFont(position);
                callbacks.onFontSelected(font.getDescription());
            }
        });

        SeekBar sbAlpha = (SeekBar) root.findViewById(R.id.sb_alpha);
        // The starting value is set before the listener is added, so it is not sent back to the
        // host.
        sbAlpha.setProgress(alpha);
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is forwarded, whether it came from the user or not.
                callbacks.onAlphaChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        root.findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontFilterDialog();
            }
        });

        // Runs on each view creation, so the JSON is read again each time the view is rebuilt.
        refreshFonts();

        return root;
    }

    private void refreshFonts() {
        // Reloads the full list and shows all of it, whatever showAllFonts is.
        fonts = readFontList();
        adapter.setFonts(fonts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the whole resource byte by byte into memory, parses it as a JSON array and builds one
     * PackInfo per element, then sorts by title.
     */
    private ArrayList<PackInfo> readFontList() {
        InputStream inputStream = getResources().openRawResource(R.raw.font);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<PackInfo> fontList = null;
        try {
            fontList = new ArrayList<PackInfo>();
            // toString decodes the bytes with the platform default charset.
            JSONArray arr = new JSONArray(byteArrayOutputStream.toString());
            for (i = 0; i < arr.length(); i++) {
                JSONObject jsonPart = arr.getJSONObject(i);
                // Each key is required: a missing key or wrong type throws, and the catch below
                // returns the entries parsed so far, unsorted.
                PackInfo packInfo = new PackInfo(jsonPart.getInt("ListFontSize"), jsonPart.getInt("Multiplier"), jsonPart.getBoolean("AvailableInHD"), jsonPart.getBoolean("Free"), jsonPart.getString("Name"), jsonPart.getBoolean("AvailableInRegular"), jsonPart.getString("PostScriptName"), jsonPart.getBoolean("Universal"));
                fontList.add(packInfo);
            }
            // Titles are compared with String.compareTo, which is case-sensitive, so "Zed" sorts
            // before "abc".
            Collections.sort(fontList, new Comparator() {
                public int compareByTitle(PackInfo item1, PackInfo item2) {
                    return item1.getTitle().compareTo(item2.getTitle());
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByTitle((PackInfo) lhs, (PackInfo) rhs);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fontList;
    }

    /**
     * Affects only views built after the call; a slider already on screen is not moved.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the container activity has implemented the callbacks
        // interface If not, it throws an exception.
        if (!(activity instanceof FontsCallbacks)) {
            throw new RuntimeException(activity.toString()
                    + " must implement Callbacks");
        }
        callbacks = (FontsCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Notify the activity that the panel is gone.
        callbacks.onPanelAction(getTag());

        // Remove the reference to the activity.
        callbacks = null;
    }

    /**
     * Returns false, unlike the filter panel, which returns true after starting its hide
     * animation.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Item 0 stands for all fonts and any other index for free fonts only; the current mode is
     * preselected. A choice takes effect at once, and the OK button only closes the dialog.
     */
    private void showFontFilterDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_utf8).setSingleChoiceItems(
                R.array.utf8, showAllFonts ? 0 : 1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        showAllFonts = which == 0;
                        applyFontFilter();
                    }
                }).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * With all fonts shown, the adapter gets the full list itself; otherwise a new list of the
     * free entries is built each time.
     */
    private void applyFontFilter() {
        if (showAllFonts) {
            adapter.setFonts(fonts);
        } else {
            ArrayList<PackInfo> freeFonts = new ArrayList<>();
            for (PackInfo font : fonts) {
                if (font.getFree()) {
                    freeFonts.add(font);
                }
            }
            adapter.setFonts(freeFonts);
        }
        adapter.notifyDataSetChanged();
    }


    public interface FontsCallbacks extends PanelFragment.PanelCallbacks {
        void onFontSelected(String font);

        void onAlphaChanged(int alpha);
    }

    /**
     * Serves the grid from whatever list setFonts last gave it.
     */
    private class FontAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PackInfo> fonts = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getFont(position);
        }

        public FontAdapter(Context context) {
            this.context = context;
        }

        public void setFonts(ArrayList<PackInfo> fonts) {
            this.fonts = fonts;
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        public PackInfo getFont(int position) {
            return fonts.get(position);
        }

        /**
         * The id is just the position.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Cells are reused: a new cell is inflated and its text view stored in the tag once, and a
         * reused cell gets its holder back from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FontViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.grid_item_text_font, null, false);
                viewHolder = new FontViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text_font);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FontViewHolder) convertView.getTag();
            }
            final PackInfo font = fonts.get(position);
            viewHolder.textView.setText(font.getTitle());
            // The typeface file is looked up under the fonts folder of the assets by the entry's
            // description, e.g. a description "A.ttf" gives "fonts/A.ttf".
            final String fontPath = "fonts/" + font.getDescription();
            // A typeface is loaded from the assets on every bind, including for reused cells.
            viewHolder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
            // A plain number passed to setTextSize is read as scaled pixels (sp).
            viewHolder.textView.setTextSize(font.getIndex());

            return convertView;
        }
    }

    static class FontViewHolder {
        TextView textView;
    }

}
