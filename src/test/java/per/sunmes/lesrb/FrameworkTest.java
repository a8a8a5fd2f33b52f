/*
 * Checks three behaviours of the game's framework from outside: a save written through SaveManager
 * and read back after GameHarness.reloadSave(), the texture that ViewHelper gives for an image
 * that does not exist, and the level table that ConfigLoader builds from an LZMA-packed file. Each
 * test calls GameHarness.start() before anything else. The save test stores one value of each
 * boxed type plus a nested list and map under one key, then compares each value read back with
 * equals. The table test writes its own packed file to local storage and sets the static
 * ConfigLoader.useEncrypted flag, which stays set after the test ends.
 */
package per.sunmes.lesrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.compression.Lzma;
import com.evvebex.GameHarness;
import com.evvebex.g.cf.data.level.LevelConfig;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import per.sunmes.lesrb.core.AssetCache;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.SaveManager;
import per.sunmes.lesrb.save.SaveData;
import per.sunmes.lesrb.save.SplitValue;
import per.sunmes.lesrb.util.ViewHelper;

/** The save and the level table, through the framework as the game uses it. */
public class FrameworkTest {

    @Test
    public void aSaveReadBackKeepsEachValueTypeAndTheFlags() {
        GameHarness.start();
        SaveData save = SaveManager.getSaveData();
        save.musicOn = false;
        save.soundOn = true;
        save.putDouble("bigMapLastY", 12.5);
        Map<Object, Object> values = save.getNestedMap("values");
        Array<Object> list = new Array<Object>();
        list.add("a");
        list.add(3);
        Map<Object, Object> inner = new HashMap<Object, Object>();
        inner.put("deep", 4L);
        // Keys 1 to 9 hold a byte, short, int, long, float, double, String, boolean and
        // SplitValue, so each type's round trip is checked separately.
        values.put(1, (byte) 2);
        values.put(2, (short) 3);
        values.put(3, 4);
        values.put(4, 5L);
        values.put(5, 1.5f);
        values.put(6, 2.5);
        values.put(7, "text");
        values.put(8, true);
        values.put(9, new SplitValue(42));
        values.put("list", list);
        values.put("inner", inner);
        SaveManager.save();

        // The assertions below read from the SaveData fetched after the reload, not from the
        // object filled in above.
        GameHarness.reloadSave();
        SaveData read = SaveManager.getSaveData();
        assertFalse(read.musicOn);
        assertTrue(read.soundOn);
        // The value was written with putDouble but is read with getFloat; 12.5 is exact in both
        // float and double, so a delta of 0 holds.
        assertEquals(12.5f, read.getFloat("bigMapLastY", 0), 0);
        Map<Object, Object> back = read.getNestedMap("values");
        // assertEquals on objects uses equals, so (byte) 2 matches only a Byte; a value read back
        // as an Integer would fail.
        assertEquals((byte) 2, back.get(1));
        assertEquals((short) 3, back.get(2));
        assertEquals(4, back.get(3));
        assertEquals(5L, back.get(4));
        assertEquals(1.5f, back.get(5));
        assertEquals(2.5, back.get(6));
        assertEquals("text", back.get(7));
        assertEquals(true, back.get(8));
        assertEquals(42, ((SplitValue) back.get(9)).total());
        // libGDX Array and HashMap compare by contents, so these pass for equal copies as well as
        // for the same objects.
        assertEquals(list, back.get("list"));
        assertEquals(inner, back.get("inner"));
    }

    @Test
    public void aMissingImageIsTheWhiteTexture() {
        GameHarness.start();
        AssetCache.disposeAll();
        TextureRegion missing = ViewHelper.loadRegion("dialog/no-such-image.png");
        // assertSame checks identity: the region must wrap the very texture that getWhiteTexture
        // returns.
        assertSame(AssetCache.getWhiteTexture(), missing.getTexture());
    }

    @Test
    public void theLzmaTableKeepsTheLastRowOfAnIdAndSkipsABadRow() throws IOException {
        GameHarness.start();
        // As the asserts read this table, id 1 appears twice and the row with move 20 is kept; id
        // 2 has two cady values but one ratio and is absent afterwards; the blank line adds no
        // entry; and id 3 has the two targets 1:5 and 201:2.
        String table = "id\ttype\ttarget\tmove\tstar\tcady\tratio\n"
                + "1\t1\t1:5\t10\t1,2,3\t1,2\t50,50\n"
                + "1\t1\t1:5\t20\t1,2,3\t1,2\t50,50\n"
                + "2\t1\t1:5\t20\t1,2,3\t1,2\t50\n"
                + "\n"
                + "3\t1\t1:5,201:2\t30\t1,2,3\t1,2,3\t1,1,1\n";
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        Lzma.compress(new ByteArrayInputStream(table.getBytes(StandardCharsets.UTF_8)), packed);
        // Append is false, so the file from any earlier run is replaced.
        Gdx.files.local("table.txte").writeBytes(packed.toByteArray(), false);
        ConfigLoader.useEncrypted = true;
        ConfigLoader.load(LevelConfig.class, "table.txt");
        // The 2 counts ids 1 and 3.
        assertEquals(2, ConfigLoader.getAll(LevelConfig.class).size());
        assertEquals(20, ConfigLoader.get(LevelConfig.class, 1).getMoveLimit());
        assertNull(ConfigLoader.get(LevelConfig.class, 2));
        LevelConfig third = ConfigLoader.get(LevelConfig.class, 3);
        // Index 1 is the second target, 201:2, whose two numbers are 201 and 2.
        assertEquals(201, third.getTargets().get(1)[0]);
        assertEquals(2, third.getTargets().get(1)[1]);
    }
}
