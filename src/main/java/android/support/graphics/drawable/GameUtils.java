package android.support.graphics.drawable;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import per.sunmes.lesrb.core.SaveManager;

/**
 * The game's small shared helpers: text formatting, the device's region and channel, the stars
 * saved for a level, the labels the screens show, and the level table's column parsers.
 */
public final class GameUtils {

    public static final class Helpers {
        private static BitmapFont font;

        /** Formats like String.format, in the root locale so numbers read the same everywhere. */
        public static String format(String format, Object... args) {
            // Root locale keeps digits and separators the same on every device, e.g. 1234.5 never
            // becomes "1234,5".
            return String.format(Locale.ROOT, format, args);
        }

        /** The device's region, as the country of its locale. */
        public static String getRegion(Context context) {
            return context.getResources().getConfiguration().locale.getCountry();
        }

        /** The release channel named by the manifest's UMENG_CHANNEL meta-data, or "". */
        public static String getChannel(Context context) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest has no meta-data at all. The value is taken
                // as an Object, so a numeric channel still comes back as text.
                Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
                return channel == null ? "" : channel.toString();
            } catch (Exception e) {
                return "";
            }
        }

        /** Stars the board saved for the level (0 to 3); 0 while it is not passed. */
        public static int getLevelStars(int levelId) {
            // Keys are the boxed int level id, the same form win() stores them in.
            Map<Object, Object> stars = SaveManager.getSaveData().getNestedMap("levelStars");
            Object value = stars.get(levelId);
            // A missing entry, or a value that is not a number, counts as 0 stars.
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }

        /** Small white label: level select's level numbers, the board's captions and counts. */
        public static Label createSmallLabel() {
            return label(2.2f, Color.WHITE);
        }

        /** Large white label: the board's level and score, the combo level, the countdown. */
        public static Label createLargeLabel() {
            return label(3f, Color.WHITE);
        }

        /** Large yellow label: the win and lose scores. */
        public static Label createScoreLabel() {
            return label(3f, Color.YELLOW);
        }

        /** The int in text, or the default when it is empty or not a number. */
        public static int parseInt(String text, int defaultValue) {
            try {
                // Surrounding spaces are allowed. Null text throws NullPointerException, which is
                // caught here and gives the default.
                return Integer.parseInt(text.trim());
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }

        /** Comma-separated ints, e.g. "1,2,3"; empty text gives an empty array. */
        public static int[] parseInts(String text) {
            if (text == null || text.trim().isEmpty()) {
                return new int[0];
            }
            // Unlike parseInt, a part that is not a number throws to the caller, e.g. "1,,2" or
            // "1,a".
            String[] parts = text.split(",");
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        }

        /** Comma-separated groups of colon-separated ints, e.g. "1:20,201:5". */
        public static List<int[]> parseIntGroups(String text) {
            List<int[]> groups = new ArrayList<int[]>();
            if (text == null || text.trim().isEmpty()) {
                return groups;
            }
            for (String group : text.split(",")) {
                // Each group becomes an int array, e.g. "1:20,201:5" gives {1, 20} and {201, 5}.
                groups.add(parseInts(group.replace(':', ',')));
            }
            return groups;
        }

        private static Label label(float scale, Color color) {
            // The font is made on the first label and kept for the life of the process.
            if (font == null) {
                // One font for the process, as the labels of every screen share it.
                font = new BitmapFont();
            }
            Label label = new Label("", new Label.LabelStyle(font, color));
            // Only the scale differs between label kinds, e.g. 3f draws the default font three
            // times as large.
            label.setFontScale(scale);
            return label;
        }
    }
}
