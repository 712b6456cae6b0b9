/*
 * Draws each start wave as a row showing its title, its date in upper case and its time. The
 * adapter keeps its own copy of the waves in mWaves, which getItem and getView read, and reload
 * swaps in a new copy and asks the list to redraw. Inflated rows keep a ViewHolder in their tag,
 * so recycled rows skip the view lookups.
 */
package dk.jaldedex.ultimatelite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WaveAdapter extends ArrayAdapter<Wave> implements View.OnClickListener{

    private ArrayList<Wave> mWaves;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView location;
        TextView date;
        TextView time;
    }

    public WaveAdapter(List<Wave> data, Context context) {
        super(context, R.layout.wave_list_item, data);
        // A copy, so changes to the caller's list do not reach the rows until reload is called.
        this.mWaves = new ArrayList<>(data);
        this.mContext = context;

    }

    public void reload(List<Wave> data) {
        // A new copy is taken, and notifyDataSetChanged makes the list fetch every row again
        // through getView.
        this.mWaves = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Wave getItem(int i) {
        // Reads from mWaves rather than ArrayAdapter's own list, so waves swapped in by reload are
        // the ones shown.
        return mWaves.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Wave wave = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.wave_list_item, parent, false);

            viewHolder.location = convertView.findViewById(R.id.location);
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.time = convertView.findViewById(R.id.time);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder from when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.location.setText(wave.getWaveTitle());
        // Upper-cases the month abbreviation; the "-" shown when there is no date is unchanged.
        viewHolder.date.setText(wave.getDateName().toUpperCase());
        viewHolder.time.setText(wave.getTimeName());

        return convertView;
    }
}
