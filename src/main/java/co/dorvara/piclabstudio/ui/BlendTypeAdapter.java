/*
 * Array adapter for a list of blend type names that marks one row as selected. getView inflates
 * the row layout only when there is no recycled view, caches its label in a ViewHolder stored as
 * the view's tag, and sets the text and the selected state on every bind.
 */
package co.dorvara.piclabstudio.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;

public class BlendTypeAdapter extends ArrayAdapter<String> {
    /**
     * Defaults to 0, so the first row shows as selected until setSelectedIndex runs; the setter
     * does not call notifyDataSetChanged, so visible rows keep their old state until they are
     * rebound.
     */
    int selectedIndex;
    Activity activity;
    String [] items;

    public BlendTypeAdapter(Activity activity,int resID,String [] items){
        super(activity,resID,items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_blend_type, null, false);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.tv_text_blend);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.label.setText(items[position]);
        viewHolder.label.setSelected(position == selectedIndex);
        return convertView;
    }

    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    static class ViewHolder{
        TextView label;
    }

}
