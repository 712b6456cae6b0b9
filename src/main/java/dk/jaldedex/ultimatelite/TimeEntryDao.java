/*
 * Declares the Room access to the TimeEntry table used to store, remove and read timing entries;
 * both write annotations replace the existing row on a key conflict.
 */
package dk.jaldedex.ultimatelite;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TimeEntryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(TimeEntry timeEntry);

    @Delete
    void delete(TimeEntry timeEntry);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(TimeEntry timeEntry);

    /**
     * Casting to "unsigned" gives numeric affinity in SQLite, so bibs "2", "9", "10" sort in that
     * order rather than as text "10", "2", "9".
     */
    @Query("SELECT * FROM TimeEntry ORDER BY cast(bib as unsigned)")
    List<TimeEntry> getAll();

    /**
     * With LIKE, any % or _ in the arguments acts as a wildcard, and ASCII letters match
     * regardless of case.
     */
    @Query("SELECT * FROM TimeEntry where bib LIKE :bib AND colorTag LIKE :color")
    TimeEntry findByColorBib(String bib, String color);

    @Query("SELECT COUNT(*) from TimeEntry")
    int countTimeEntries();
}
