/*
 * Shows the start waves carried in the EventInfo extra and opens WaveEditActivity for a tapped
 * wave. When the editor returns OK with an updated EventInfo, the activity replaces its copy, sets
 * that copy as its own result so its caller gets the edited waves, and reloads the list. Without
 * the extra it finishes at once.
 */
package dk.jaldedex.ultimatelite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

public class WaveActivity extends BaseActivity {
    private EventInfo mEventInfo;
    private WaveAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the time list layout, which supplies the toolbar and a list view with id list.
        setContentView(R.layout.activity_time_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_activity_wave));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Read extra intent info
        mEventInfo = getIntent().getParcelableExtra("extra_event_info");
        if(mEventInfo == null) {
            finish();
            return;
        }

        mListView = findViewById(R.id.list);

        // Fill the adaptor with our elements
        mAdapter = new WaveAdapter(mEventInfo.getWaves(), getApplicationContext());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(WaveActivity.this, WaveEditActivity.class);
                // Passes the wave id rather than the position, read from the current mEventInfo so
                // that it reflects earlier edits.
                intent.putExtra(Wave.EXTRA_WAVE_ID, mEventInfo.getWaves().get(i).getWaveId());
                intent.putExtra("extra_event_info", mEventInfo);
                // Request code 999 is matched in onActivityResult to pick out the editor's reply.
                startActivityForResult(intent, 999);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Support updating the in-memory EventInfo with local wave definitions
        if (requestCode == 999) {
            if(resultCode == Activity.RESULT_OK) {
                EventInfo result = data.getParcelableExtra("extra_event_info");
                if (result != null) {
                    // Later taps read waves from this updated copy.
                    mEventInfo = result;

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_event_info", mEventInfo);
                    // The result is reset after each successful edit, so the caller receives the
                    // latest EventInfo when this screen closes.
                    setResult(Activity.RESULT_OK, resultIntent);

                    // Refresh layout
                    mAdapter.reload(mEventInfo.getWaves());
                }
            }
        }
    }
}
