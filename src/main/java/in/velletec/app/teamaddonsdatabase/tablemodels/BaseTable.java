/*
 * Base for table model classes, exposing Android's standard row ID column name.
 */
package in.velletec.app.teamaddonsdatabase.tablemodels;

import android.provider.BaseColumns;

public class BaseTable {

    public static final String _ID = BaseColumns._ID;

    public BaseTable() {
        super();
    }

}
