/*
 * Shows a fixed list of four boolean settings as switch rows. Each current value is read from the
 * app's shared preferences every time a row is bound. getItem pairs a label with its stored value,
 * and getTag gives the matching preference key. getView stores that key as the switch's tag, so
 * the single listener passed in can tell which setting changed. reload just triggers a rebind,
 * which re-reads the preferences.
 */
package dk.jaldedex.ultimatelite;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsListAdapter extends BaseAdapter implements ListAdapter {
    private final LayoutInflater mInflater;
    private BaseActivity mContext;
    /**
     * Attached to every inflated switch; it receives the switch whose tag holds the preference
     * key.
     */
    private CompoundButton.OnCheckedChangeListener mListener;

    private static final int HEADER_ITEM = 0;
    private static final int LIST_ITEM = 1;
    private static final int SWITCH_ITEM = 2;

    public SettingsListAdapter(BaseActivity context, CompoundButton.OnCheckedChangeListener listener) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }

    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Must agree with the cases in getItem, getTag and getItemViewType, which all cover
        // positions 0 to 3.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        switch (position) {
        case 0:
            // Each call builds a new pair from the current preference value, defaulting to false
            // when the key has never been stored.
            return new Pair<>("Color bib", App.getSharedPreferences().getBoolean("pref_color_mode", false));
        case 1:
            return new Pair<>("Save time on confirm", App.getSharedPreferences().getBoolean("pref_save_on_exit", false));
        case 2:
            return new Pair<>("Left hand mode", App.getSharedPreferences().getBoolean("pref_left_hand_mode", false));
        case 3:
            return new Pair<>("Network Time Synchronosation", App.getSharedPreferences().getBoolean("pref_time_sync", false));
        }
        return null;
    }

    /**
     * Returns the preference key for a position, the same key read in getItem. It returns null
     * outside 0 to 3.
     */
    public String getTag(int position) {
        switch (position) {
            case 0:
                return "pref_color_mode";
            case 1:
                return "pref_save_on_exit";
            case 2:
                return "pref_left_hand_mode";
            case 3:
                return "pref_time_sync";
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // All four positions are switches. The header type applies only to other positions, which
        // getCount never produces.
        if (position == 0 || position == 1 || position == 2 || position == 3)
            return SWITCH_ITEM;
        return HEADER_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair listItem;
        int type = getItemViewType(position);
        // Header and list types build no view of their own and return convertView unchanged.
        switch (type) {
            case HEADER_ITEM:
            case LIST_ITEM:
                break;
            case SWITCH_ITEM:
                listItem = (Pair) getItem(position);
                if (listItem == null) {
                    return convertView;
                }
                ListSwitchViewHolder holder;
                // Rows are recycled. A new row is inflated with its holder and listener once, and
                // a reused row takes its holder from the view tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.settings_switch_item, parent, false);
                    holder = new ListSwitchViewHolder();
                    holder.key = convertView.findViewById(R.id.settings_key);
                    holder.value = convertView.findViewById(R.id.settings_value);
                    holder.value.setOnCheckedChangeListener(mListener);
                    convertView.setTag(holder);
                } else {
                    holder = (ListSwitchViewHolder) convertView.getTag();
                }
                holder.key.setText((String) listItem.first);
                // The key is set before setChecked because a state change made by setChecked
                // notifies the listener, which then sees this row's key rather than the one left
                // over from the recycled row.
                holder.value.setTag(getTag(position));
                holder.value.setChecked((Boolean) listItem.second);
                break;
        }
        return convertView;
    }

    static class HeaderViewHolder {
        TextView header;
        View headerBack;
        View spacer;
    }

    static class ListItemViewHolder {
        TextView key;
        TextView value;
    }

    static class ListSwitchViewHolder {
        TextView key;
        Switch value;
    }
}
