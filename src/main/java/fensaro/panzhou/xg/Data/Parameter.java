/*
 * Holds key/value pairs read from the local Parameters table, with Key taken from the ParamCode
 * column and Value from the ParamValue column. GetParamByCode builds the list, and the two
 * constants are codes that can be passed to it.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class Parameter {
    public static final String PARAM_CODE_TYPE = "EventType";
    public static final String PARAM_CODE_LEVEL = "EventLevel";
    public String Value = "";
    public String Key = "";

    public Parameter() {

    }

    public Parameter(String value, String key) {
        this.Value = value;
        this.Key = key;
    }

    public static ArrayList<Parameter> GetParamByCode(String paramCode, Context context){
        ArrayList<Parameter> list = new ArrayList<Parameter>();
        DBHelper dbh = new DBHelper(context);
        Cursor cur = null;
        try {
            String[] cols = new String[] { "ParamCode", "ParamValue" };
            // The match is a substring LIKE, so a code such as EventType also picks up any
            // ParamCode that contains it.
            String where = "ParamCode like'%" + paramCode + "%'";
            cur = dbh.exeSql("Parameters", cols, where, null,  null, null, null);
            if (cur.getCount() == 0) {
                cur.close();
            }
            if (cur.getCount() > 0) {
                Parameter param = null;
                while (cur.moveToNext()) {
                    // If a row's columns can't be read, that row is skipped and the remaining rows
                    // still load.
                    try {
                        param = new Parameter();
                        param.Value = cur.getString(cur.getColumnIndex("ParamValue"));
                        param.Key = cur.getString(cur.getColumnIndex("ParamCode"));
                        list.add(param);
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on success and on error, so the cursor and helper are released; after a
            // failure the list holds the rows read before it.
            dbh.closeCursor(cur);
            dbh.close();
        }
        return list;
    }
}
