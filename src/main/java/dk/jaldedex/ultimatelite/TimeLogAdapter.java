/*
 * Draws each TimeEntry as a row showing the bib on a background in the entry's color, the upload
 * status, the location title and the time. Rows come from the list given to ArrayAdapter, so
 * TimeLogActivity's notifyDataSetChanged after changing an entry's status redraws the new value.
 * Inflated rows keep a ViewHolder in their tag, so recycled rows skip the view lookups.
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

/**
 * Adaptor class to display a list of TimeEntry elements.
 */
public class TimeLogAdapter extends ArrayAdapter<TimeEntry> implements View.OnClickListener{

    private ArrayList<TimeEntry> mTimes;
    Context mContext;
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        TextView bib;
        TextView status;
        TextView location;
        TextView time;
    }

    public TimeLogAdapter(List<TimeEntry> data, Context context) {
        super(context, R.layout.time_list_item, data);
        this.mTimes = new ArrayList<>(data);
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TimeEntry entry = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because ListView adds the row itself, while the parent still
            // supplies the layout params.
            convertView = inflater.inflate(R.layout.time_list_item, parent, false);

            viewHolder.bib = convertView.findViewById(R.id.bib);
            viewHolder.status = convertView.findViewById(R.id.status);
            viewHolder.location = convertView.findViewById(R.id.location);
            viewHolder.time = convertView.findViewById(R.id.time);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, set when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getColorRes returns a resource id, which is resolved here to the actual color value.
        viewHolder.bib.setBackgroundColor(mContext.getResources().getColor(entry.getColorRes()));
        viewHolder.bib.setText(entry.getBib());
        viewHolder.status.setText(entry.getUploadStatus());
        viewHolder.location.setText(entry.getLocationTitle());
        viewHolder.time.setText(entry.getTimeName());

        return convertView;
    }
}
