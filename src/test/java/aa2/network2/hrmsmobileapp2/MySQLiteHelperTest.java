/*
 * Checks that MySQLiteHelper files rows by group under Robolectric. A query for one group returns
 * only that group's rows, in the order they were inserted. Deleting by group name removes that
 * group and leaves the others.
 */
package aa2.network2.hrmsmobileapp2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {
    @Test
    public void keepsTheContactsOfEachGroup() {
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        // Each insert must report a result above zero. A CEO row sits between the two B1 rows, so
        // the group query has to filter rows rather than read a run of neighbours.
        assertTrue(db.InsertData("", "Malee_100002_B1", "B1") > 0);
        assertTrue(db.InsertData("", "Somchai_100001_CEO", "CEO") > 0);
        assertTrue(db.InsertData("", "Preecha_100003_B1", "B1") > 0);

        List<MySQLiteHelper.sMembers> b1 = db.SelectAllDataFromGroup("B1");
        assertEquals(2, b1.size());
        // The first row returned is the first B1 row inserted, so the query keeps insertion order
        // within a group.
        assertEquals("Malee_100002_B1", b1.get(0).gName());
        assertEquals("B1", b1.get(1).gGroupName());

        // DeleteData takes a group name. The CEO count after it shows that only B1 rows were
        // removed.
        db.DeleteData("B1");
        assertEquals(0, db.SelectAllDataFromGroup("B1").size());
        assertEquals(1, db.SelectAllDataFromGroup("CEO").size());
    }
}
