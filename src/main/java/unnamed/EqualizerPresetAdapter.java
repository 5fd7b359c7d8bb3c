/*
 * Feeds an array of equalizer preset names to a list view, one text row per name, and reuses
 * recycled rows through a view holder stored in each row's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;

public class EqualizerPresetAdapter extends BaseAdapter {

    String[] presets;
    Context context;
    /**
     * Holds the holder of the row that getView bound most recently.
     */
    public PresetViewHolder holder;

    public EqualizerPresetAdapter(Context context, String[] presets) {
        this.presets = presets;
        this.context = context;
    }

    @Override
    public int getCount() {
        return presets.length;
    }

    @Override
    public Object getItem(int position) {
        return presets[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Only new rows are inflated and tagged; a recycled row already carries its holder, so
        // findViewById runs once per row.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.adapter_equalizer_presents, parent, false);
            holder = new PresetViewHolder();
            holder.label = (TextView) row.findViewById(R.id.textView);
            row.setTag(holder);
        } else {
            holder = (PresetViewHolder) row.getTag();
        }
        holder.label.setText(presets[position]);
        return row;
    }

    class PresetViewHolder {
        public TextView label;
    }
}
