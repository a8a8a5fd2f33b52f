package per.sunmes.lesrb.base;

import java.util.Map;

/**
 * One row of a config table; parse fills it from the row's column values and tells whether the row
 * is valid, getKey gives the id it is stored under.
 */
public interface ConfigRecord {

    /**
     * Keys are the column names; returning false marks the row invalid.
     */
    boolean parse(Map<String, String> record);

    int getKey();
}
