package torlano.cardutils.table_manager;

import java.util.ArrayList;

import torlano.cardutils.models.ConfigGroupRow;

/** Told of every change of the task table's rows. */
public interface ITableManagerEventListener {
    void onRowsChange(ArrayList<ConfigGroupRow> rows);
}
