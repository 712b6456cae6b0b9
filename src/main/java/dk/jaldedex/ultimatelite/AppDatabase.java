package dk.jaldedex.ultimatelite;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The times of one event, in the database file "s_" + event id.
 */
@Database(entities = {TimeEntry.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract TimeEntryDao timeEntryDao();

    /**
     * The screens query on the main thread, so main-thread queries are allowed.
     */
    public static AppDatabase getAppDatabase(Context context, String event) {
        return Room.databaseBuilder(context, AppDatabase.class, "s_" + event)
                .allowMainThreadQueries()
                .build();
    }
}
