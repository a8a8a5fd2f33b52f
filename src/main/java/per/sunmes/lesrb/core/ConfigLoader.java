/*
 * Loads tab-separated tables into ConfigRecord instances keyed by their id, keeping one table per
 * record class in a lazily created singleton. load picks an opener by useEncrypted and reads the
 * first line as column names. It turns each further non-empty line into a column-to-value map via
 * parseLine and lets a fresh record parse it. get and getAll then read the stored tables, and a
 * class must be loaded before get is called for it.
 */
package per.sunmes.lesrb.core;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.compression.Lzma;

import per.sunmes.lesrb.base.ConfigRecord;
import per.sunmes.lesrb.base.StreamOpener;
import per.sunmes.lesrb.util.GameContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public final class ConfigLoader {

    private static ConfigLoader instance;

    private static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    public static final byte[] UTF8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    public static boolean useEncrypted = false;
    public static boolean verbose = false;

    /**
     * Used when useEncrypted is set: the whole file is LZMA-decompressed into memory. A
     * decompression error is printed and null is returned, which load treats as a failed load.
     */
    private static StreamOpener lzmaLoader = new StreamOpener() {
        @Override
        public final InputStream open(FileHandle f) throws IOException {
            InputStream in = f.read();
            InputStream inputStream = null;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Lzma.decompress(in, outputStream);
                inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                in.close();
            }
            return inputStream;
        }
    };

    /**
     * Reads the first three bytes; if they match UTF8_BOM the stream is returned positioned after
     * them, otherwise it is reopened so no data is lost. A file shorter than three bytes leaves
     * zeros in the header and is reopened.
     */
    private static StreamOpener bomLoader = new StreamOpener() {
        @Override
        public final InputStream open(FileHandle f) throws IOException {
            InputStream in = f.read();
            // Skip special file header bytes (if they exist)
            byte[] bom = UTF8_BOM;
            byte[] header = new byte[bom.length];
            in.read(header, 0, header.length);
            boolean hasBom = true;
            for (int i = 0; i < UTF8_BOM.length; i++) {
                if (header[i] != UTF8_BOM[i]) {
                    hasBom = false;
                    break;
                }
            }
            if (!hasBom) {
                in.close();
                in = f.read();
            }
            return in;
        }
    };

    /**
     * One map from record id to record for each record class, stored as a raw Map because the
     * record type varies with the key.
     */
    private Map<Class<? extends ConfigRecord>, Map> configs = new HashMap<>();

    /**
     * Any exception is printed and leaves the previous table for cls untouched, because the new
     * table is stored only after all lines are read. This includes an empty file, where the header
     * read returns null. A later line with an id already seen replaces the earlier record.
     */
    public static void load(Class<? extends ConfigRecord> cls, String path) {
        InputStream in = null;
        ConfigLoader loader = getInstance();
        BufferedReader reader = null;

        try {
            // Encrypted tables sit next to the plain ones with "e" appended to the path, e.g.
            // "cfg/item.txt" becomes "cfg/item.txte".
            FileHandle f = useEncrypted ? AssetCache.getFile(path + "e") : AssetCache.getFile(path);
            in = useEncrypted ? lzmaLoader.open(f) : bomLoader.open(f);
            if (in == null) {
                GameContext.mode.log("ConfigLoader.getInputStream return null!!.");
                return;
            }
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String line = reader.readLine();
            String[] colNames = line.split("\t");
            for (int i = 0; i < colNames.length; i++) {
                colNames[i] = colNames[i].trim();
            }
            // A header with fewer than two columns is rejected.
            if (colNames.length < 2)
                throw new IllegalArgumentException("Unknow Config!");
            Map<Integer, ConfigRecord> cache = new HashMap<>();
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) continue;
                Map<String, String> values = parseLine(line, colNames);
                // newInstance needs an accessible no-argument constructor on cls; a record whose
                // parse fails is logged and skipped, not stored.
                ConfigRecord c = cls.newInstance();
                if (!c.parse(values)) {
                    System.err.println("Config File Error! .." + line);
                    System.err.println("ReadConfig[" + path + "] Error! DataLine:" + line);
                    continue;
                }
                int id = c.getKey();
                cache.put(id, c);
            }
            loader.configs.put(cls, cache);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Throws when cls was never loaded successfully, but returns null for an unknown id within a
     * loaded table.
     */
    public static <T extends ConfigRecord> T get(final Class<T> cls, int id) {
        ConfigLoader loader = getInstance();
        if (!loader.configs.containsKey(cls)) {
            throw new InvalidParameterException("没有找到配置项[" + cls.getName() + "] ID[" + id + "]");
        }
        Map<Integer, T> cache = loader.configs.get(cls);
        return cache.get(id);
    }

    /**
     * Returns null if cls was never loaded; otherwise it returns the stored map itself, not a
     * copy.
     */
    public static <T extends ConfigRecord> Map<Integer, T> getAll(final Class<T> cls) {
        return getInstance().configs.get(cls);
    }

    /**
     * Columns without a cell get an empty string and extra cells are ignored. String.split drops
     * trailing empty fields, so with columns id, name, hp the row "3\tgob\t" yields id=3,
     * name=gob, hp="".
     */
    private static Map<String, String> parseLine(String row, String[] cols) {

        String[] segs = row.split("\t");

        Map<String, String> line = new HashMap<>();

        for (int i = 0; i < cols.length; i++) {
            if (segs.length <= i) {
                line.put(cols[i], "");
            } else {
                line.put(cols[i], segs[i].trim());
            }
        }
        return line;
    }
}
