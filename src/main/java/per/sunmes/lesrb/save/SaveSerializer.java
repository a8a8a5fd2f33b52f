/*
 * Reads and writes SaveData as a stream of big-endian ints, each a sign saying what follows, using
 * DataInputStream and DataOutputStream. write emits a header value, the two flags, then every map
 * entry as a key sign, the key and a typed value, and ends with 153; Array and Map values nest,
 * each closed by its own 153. read checks the header, then loops over top-level signs until 153
 * and hands each keyed entry to readEntry. readEntry recurses into nested containers and returns
 * the sign it consumed, so callers can spot the 153 end marker.
 */
package per.sunmes.lesrb.save;

import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import per.sunmes.lesrb.base.SaveCodec;
import per.sunmes.lesrb.util.GameContext;

/**
 * 游戏存档的序列化
 */
public final class SaveSerializer implements SaveCodec {
    private static boolean verbose = false;
    /**
     * Raised on entering each Array or Map value and lowered after its closing 153.
     */
    private int nestDepth;

    @Override
    public final SaveData read(InputStream inputStream) {
        int signInt;
        SaveData saveData = new SaveData();
        DataInputStream input = null;
        try {
            input = new DataInputStream(inputStream);
            // A read that failed inside a container exits without lowering the count, so it is
            // reset here before every read.
            nestDepth = 0;
            signInt = input.readInt();
            // The stream must start with the int written first by write; any other value ends the
            // read at once with an empty SaveData whose flags keep their default true.
            if (signInt != 9017378) {
                GameContext.mode.log("Not saveFile. FileSign not valid!");
                return saveData;
            }
            do {
                // Each pass reads one top-level sign; a sign with no case here is skipped without
                // consuming data, so the next int is read as a sign.
                signInt = input.readInt();
                switch (signInt) {
                    // Signs 97 and 98 carry the two flags written first by write.
                    case 97: {
                        saveData.musicOn = input.readBoolean();
                        break;
                    }
                    case 98: {
                        saveData.soundOn = input.readBoolean();
                        break;
                    }
                    case 0x90: {
                        // With both container arguments null, readEntry files the value into
                        // SaveData's typed maps under the key's string form, so int key 5 becomes
                        // "5".
                        int key = input.readInt();
                        readEntry(null, null, key, input, saveData);
                        break;
                    }
                    case 0x91: {
                        String key = input.readUTF();
                        readEntry(null, null, key, input, saveData);
                        break;
                    }
                }
            } while (signInt != 153);
            return saveData;
        } catch (Exception e) {
            e.printStackTrace();
            return saveData;
        } finally {
            if (input != null) {
                try {
                    // Closing the DataInputStream also closes the caller's inputStream.
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据id向容器中放入值
     */
    private int readEntry(Array array, Map map, Object id, DataInputStream input, SaveData saveData) throws IOException {
        int signInt;
        signInt = input.readInt();
        switch (signInt) {
            case 17: {
                boolean value = input.readBoolean();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        // A keyless value with no array to take it turns into a RuntimeException
                        // that read catches.
                        throwReadError("ReadError!  readBoolean -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    saveData.booleans.put(id.toString(), value);
                }
                break;
            }
            case 18: {
                byte value = input.readByte();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        throwReadError("ReadError!  readByte -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    // At top level, byte, short and int values are widened and stored as Long, so
                    // a saved Integer 7 reads back as Long 7; inside a map or array the boxed
                    // Byte, Short or Integer type is kept.
                    saveData.putLong(id.toString(), value);
                }
                break;
            }
            case 19: {
                short value = input.readShort();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        throwReadError("ReadError!  readShort -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    saveData.putLong(id.toString(), value);
                }
                break;
            }
            case 20: {
                int value = input.readInt();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        throwReadError("ReadError!  readInt -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    saveData.putLong(id.toString(), value);
                }
                break;
            }
            case 21: {
                long value = input.readLong();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        throwReadError("ReadError!  readLong -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    saveData.putLong(id.toString(), value);
                }
                break;
            }
            case 32: {
                float value = input.readFloat();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        throwReadError("ReadError!  readFloat -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    // Top-level floats likewise go to doubles as Double, so 1.5f is stored as 1.5.
                    saveData.putDouble(id.toString(), value);
                }
                break;
            }
            case 33: {
                double value = input.readDouble();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        throwReadError("ReadError!  readDouble -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    saveData.putDouble(id.toString(), value);
                }
                break;
            }
            case 48: {
                String value = input.readUTF();
                if (id == null) {
                    if (array != null) {
                        array.add(value);
                    } else {
                        throwReadError("ReadError!  readString -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, value);
                } else {
                    saveData.strings.put(id.toString(), value);
                }
                break;
            }
            case 49: {
                int value = input.readInt();
                // Only the total is stored, so the constructor re-splits it through setTotal and
                // only total() survives a round trip.
                SplitValue splitValue = new SplitValue(value);
                if (id == null) {
                    if (array != null) {
                        array.add(splitValue);
                    } else {
                        throwReadError("ReadError!  readDouble -> key is null!");
                    }
                } else if (map != null) {
                    map.put(id, splitValue);
                } else {
                    saveData.splits.put(id.toString(), splitValue);
                }
                break;
            }
            case 68: {
                Array value = null;

                if (id == null) {
                    if (array != null) {
                        value = new Array();
                        array.add(value);
                    } else {
                        throwReadError("inputReadArray error! none key array!");
                    }
                } else if (map != null) {
                    value = new Array();
                    map.put(id, value);
                } else {
                    // A top-level array reuses any Array already stored under the key, so the
                    // elements read are appended to it; arrays inside containers are always new.
                    value = saveData.arrays.get(id.toString());
                    if (value == null) {
                        value = new Array();
                        saveData.arrays.put(id.toString(), value);
                    }
                }

                nestDepth++;

                while (true) {
                    // Elements are read with no key until readEntry returns 153; for example 68,
                    // 17, true, 20, 3, 153 yields an Array holding Boolean true and Integer 3.
                    int result = readEntry(value, null, null, input, saveData);
                    if (result == 153) {
                        break;
                    }
                }
                nestDepth--;

                break;
            }
            case 85: {
                Map value = null;

                if (id == null) {
                    if (array != null) {
                        value = new HashMap();
                        array.add(value);
                    } else {
                        throwReadError("inputReadMap error! none key array");
                    }
                } else if (map != null) {
                    value = new HashMap();
                    map.put(id, value);
                } else {
                    // Entries merge into any map already stored under this key.
                    value = saveData.getNestedMap(id.toString());
                }
                nestDepth++;
                while(true){
                    // Entries arrive as a key sign and then a value; such a call returns 0x90 or
                    // 0x91, so only the closing 153 ends the loop.
                    int result = readEntry(null, value,null,input,saveData);
                    if(result == 153) {
                        break;
                    }
                }
                nestDepth--;
                break;
            }
            case 0x90: {
                int key = input.readInt();
                // The key is passed on with the current targets; the inner call's return value is
                // dropped and this call returns the key sign.
                readEntry(array, map, key, input, saveData);
                break;
            }
            case 0x91: {
                String key = input.readUTF();
                readEntry(array, map, key, input, saveData);
                break;
            }
        }
        // For 153, or any sign without a case, nothing more is read and the sign itself is
        // returned.
        return signInt;
    }

    private static void throwReadError(String error) {
        throw new RuntimeException(error);
    }

    @Override
    public final void write(SaveData saveData, OutputStream outputStream) {
        DataOutputStream output = null;
        try {
            // A null argument writes a default SaveData: both flags true and no entries.
            if (saveData == null) {
                saveData = new SaveData();
            }
            output = new DataOutputStream(outputStream);
            output.writeInt(9017378);

            output.writeInt(97);
            output.writeBoolean(saveData.musicOn);

            output.writeInt(98);
            output.writeBoolean(saveData.soundOn);

            if (saveData.allMaps == null) {
                // The array is built once and kept in saveData, so every write visits the maps in
                // this order: booleans, splits, longs, doubles, strings, arrays, nested maps;
                // within each HashMap the order is its iteration order.
                saveData.allMaps = new Map[]{saveData.booleans, saveData.splits,
                        saveData.longs, saveData.doubles, saveData.strings,
                        saveData.arrays, saveData.nestedMaps};
            }

            for (Map map : saveData.allMaps) {
                for (Map.Entry entry : ((Map<?, ?>) map).entrySet()) {
                    // For example, longs entry "gold" = 100L writes 0x91, the UTF "gold", 21 and
                    // the long 100, which read stores back into longs as "gold" = 100.
                    writeEntry(output, entry.getKey(), entry.getValue());
                }
            }

            // This marks the end that read's top-level loop waits for.
            output.writeInt(153);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeEntry(DataOutputStream output, Object key, Object value) throws IOException {
        // String keys are tagged 0x91 and Integer keys 0x90, matching the two key cases in read
        // and readEntry.
        if (key instanceof String) {
            output.writeInt(0x91);
            output.writeUTF(key.toString());
        } else if (key instanceof Integer) {
            output.writeInt(0x90);
            output.writeInt((Integer) key);
        }
        writeValue(output, value);
    }

    private void writeValue(DataOutputStream output, Object value) throws IOException {
        // The checks run in order: SplitValue is tested before Number, and Array and Map before
        // the fallback, which writes any other value as its toString() with sign 48, so it reads
        // back as a String.
        if (value instanceof Boolean) {
            output.writeInt(17);
            output.writeBoolean((Boolean) value);
        } else if (value instanceof SplitValue) {
            output.writeInt(49);
            // Only the sum of the two parts is written, not the parts themselves.
            output.writeInt(((SplitValue) value).total());
        } else if (value instanceof Number) {
            if (value instanceof Byte) {
                output.writeInt(18);
                output.writeByte(((Number) value).byteValue());
            } else if (value instanceof Short) {
                output.writeInt(19);
                output.writeShort(((Number) value).shortValue());
            } else if (value instanceof Integer) {
                output.writeInt(20);
                output.writeInt(((Number) value).intValue());
            } else if (value instanceof Long) {
                output.writeInt(21);
                output.writeLong(((Number) value).longValue());
            } else if (value instanceof Float) {
                output.writeInt(32);
                output.writeFloat(((Number) value).floatValue());
            } else if (value instanceof Double) {
                output.writeInt(33);
                output.writeDouble(((Number) value).doubleValue());
            }
        } else if (value instanceof Array) {
            output.writeInt(68);
            Array array = (Array) value;
            // Elements go through writeValue without keys, matching readEntry's keyless element
            // loop.
            for (int i = 0; i < array.size; i++) {
                writeValue(output, array.get(i));
            }
            output.writeInt(153);
        } else if (value instanceof Map) {
            output.writeInt(85);
            // Entries go through writeEntry so each one carries a key sign, which the map loop in
            // readEntry expects.
            for (Iterator e = ((Map) value).entrySet().iterator(); e.hasNext();) {
                Map.Entry entry = (Map.Entry) e.next();
                writeEntry(output, entry.getKey(), entry.getValue());
            }
            output.writeInt(153);
        } else {
            output.writeInt(48);
            output.writeUTF(value.toString());
        }
    }
}
