/*
 * Maps each optotype alphabet to a Typeface read from one font resource in R.font, with one static
 * method per alphabet. Every method takes the caller's Resources and returns what
 * Resources.getFont gives for its own fixed id. There is no shared state and no call order, so a
 * caller picks an alphabet just by calling its method.
 */
package fonts;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.example.pressok.R;

/**
 * Gives each optotype alphabet the typeface of its own font resource.
 */
public abstract class FontLoader {

    /**
     * Resources.getFont exists from API level 26 on and throws Resources.NotFoundException when
     * the id has no font. Every method here passes both conditions on to its caller.
     */
    public static Typeface english(Resources resources) {
        return resources.getFont(R.font.english);
    }

    public static Typeface lanc(Resources resources) {
        return resources.getFont(R.font.lanc);
    }

    public static Typeface tumbe(Resources resources) {
        return resources.getFont(R.font.tumbe);
    }

    public static Typeface hindi(Resources resources) {
        return resources.getFont(R.font.hindi);
    }

    public static Typeface number(Resources resources) {
        return resources.getFont(R.font.number);
    }

    public static Typeface pedia(Resources resources) {
        return resources.getFont(R.font.pedia);
    }

    public static Typeface arabic(Resources resources) {
        return resources.getFont(R.font.arabic);
    }

    public static Typeface assamese(Resources resources) {
        return resources.getFont(R.font.assamese);
    }

    public static Typeface bengali(Resources resources) {
        return resources.getFont(R.font.bengali);
    }

    public static Typeface gujrati(Resources resources) {
        return resources.getFont(R.font.gujrati);
    }

    public static Typeface telugu(Resources resources) {
        return resources.getFont(R.font.telugu);
    }

    public static Typeface tamil(Resources resources) {
        return resources.getFont(R.font.tamil);
    }

    public static Typeface punjabi(Resources resources) {
        return resources.getFont(R.font.punjabi);
    }

    public static Typeface odiya(Resources resources) {
        return resources.getFont(R.font.odiya);
    }

    public static Typeface malayalam(Resources resources) {
        return resources.getFont(R.font.malayalam);
    }

    public static Typeface kannada(Resources resources) {
        return resources.getFont(R.font.kannada);
    }

    public static Typeface dots(Resources resources) {
        return resources.getFont(R.font.dots);
    }

    public static Typeface kay(Resources resources) {
        return resources.getFont(R.font.kay);
    }
}
