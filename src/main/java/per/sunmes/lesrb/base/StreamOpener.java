package per.sunmes.lesrb.base;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a config file as a stream of its plain text.
 */
public interface StreamOpener {

    /**
     * A file that can't be opened or read surfaces as IOException.
     */
    InputStream open(FileHandle file) throws IOException;
}
