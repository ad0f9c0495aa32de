/*
 * Checks that MFPRecord.getGroupCounts buckets only valid records by final group; the record
 * helper sets finalGroup and isValid by hand so each case is exact.
 */
package torlano.cardutils.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MFPRecordTest {

    static MFPRecord record(String name, String finalGroup, boolean isValid) {
        MFPRecord record = new MFPRecord(name, "", "10.0.0.1", "Smart Operation Panel", new ArrayList<>(List.of(finalGroup)));
        // Invalid records get a null final group; the exact key set shows that no null bucket
        // appears.
        record.finalGroup = isValid ? finalGroup : null;
        record.isValid = isValid;
        return record;
    }

    @Test
    void groupCountsHoldTheValidRecordsByTheirFinalGroup() {
        ArrayList<MFPRecord> records = new ArrayList<>(List.of(record("Dev1", "B", true), record("Dev2", "A", true),
                record("Dev3", "B", true), record("Bad", "A", false)));

        Map<String, ArrayList<MFPRecord>> groups = MFPRecord.getGroupCounts(records);

        // Dev1 with B comes first in the input, yet A is expected first in the keys.
        assertEquals(List.of("A", "B"), List.copyOf(groups.keySet()));
        assertEquals(List.of(records.get(1)), groups.get("A"));
        assertEquals(List.of(records.get(0), records.get(2)), groups.get("B"));
    }
}
