/*
 * Holds a save's state: two audio flags plus string-keyed maps split by value type, with nested
 * maps and arrays for structured data. SaveSerializer fills these maps on read and walks them on
 * write, caching the list of maps in allMaps the first time it writes.
 */
package per.sunmes.lesrb.save;

import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏存档数据
 */
public final class SaveData {
    /**
     * map的容器
     * 目前包括：nestedMaps , arrays , splits, strings , longs , doubles , booleans
     */
    Map[] allMaps;

    public boolean musicOn = true;
    public boolean soundOn = true;

    Map<String, Map> nestedMaps = new HashMap<>();
    Map<String, Array> arrays = new HashMap<>();
    Map<String, SplitValue> splits = new HashMap<>();
    Map<String, String> strings = new HashMap<>();
    Map<String, Long> longs = new HashMap<>();
    Map<String, Double> doubles = new HashMap<>();
    Map<String, Boolean> booleans = new HashMap<>();

    /**
     * 获取被嵌套的map。如果没有就添加一个。
     */
    public final <K, V> Map<K, V> getNestedMap(String key) {
        // On first use an empty HashMap is created and stored, so later calls with the same key
        // share that map; the caller's type parameters are not checked.
        Map dataMap = nestedMaps.get(key);
        if (dataMap == null) {
            dataMap = new HashMap();
            nestedMaps.put(key, dataMap);
        }
        return dataMap;
    }

    /**
     * 根据key获取属于doubles的值。
     * 参数除了有一个key，还有一个默认值。
     *
     * @param key          key
     * @param defaultValue 默认值
     */
    public final float getFloat(String key, float defaultValue) {
        Double value = doubles.get(key);
        // A missing key gives defaultValue; a stored double is narrowed to float and can lose
        // precision.
        double newValue = value == null ? defaultValue : value;
        return (float) newValue;
    }

    public final void putLong(String key, long value) {
        this.longs.put(key, value);
    }

    public final void putDouble(String key, double value) {
        this.doubles.put(key, value);
    }
}
