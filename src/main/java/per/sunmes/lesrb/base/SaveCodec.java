package per.sunmes.lesrb.base;

import java.io.InputStream;
import java.io.OutputStream;

import per.sunmes.lesrb.save.SaveData;

/**
 * Reads and writes the save data from and to a stream.
 */
public interface SaveCodec {

    /**
     * It declares no checked exception, so implementations must handle IOException themselves.
     */
    SaveData read(InputStream inputStream);

    void write(SaveData saveData, OutputStream outputStream);
}
