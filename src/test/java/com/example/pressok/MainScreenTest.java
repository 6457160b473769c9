/*
 * Exercises MainActivity by remote keys through AppTestBase. It covers admin.txt decoding and
 * fallback, splash and menu movement, the acuity, log, duochrome and crowding charts, contrast and
 * theme keys, picture sets, settings screens that rewrite admin.txt, the idle slideshow and the
 * service key sequence. Each test starts a fresh activity and reads the views, the drawable name
 * behind imageView, and admin.txt. Letter sizes follow letter height in mm times pixels per mm,
 * 3.78 unless calibration is stored.
 */
package com.example.pressok;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/**
 * The main screen through MainActivity, behind the activation check, and the rules it rests on.
 */
public class MainScreenTest extends AppTestBase {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** From the menu, through cl (item 14), to the log chart (item 8). */
    private void openLogChart() {
        // BACK from cl leaves item 14 selected, and each LEFT steps back one item across row ends,
        // so six presses reach 8.
        press(KEYCODE_8, KEYCODE_BACK, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT,
                KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_ENTER);
    }

    @Test
    public void validSettingsAreApplied() throws Exception {
        // Calibration is stored before start, so the chart is laid out at 7.56 px/mm.
        context.getSharedPreferences("calibration", 0).edit().putFloat("pixelsPerMm", 7.56f).commit();
        // 12 feet, mirrored, language 02, 30 idle minutes, passing check digits, screen size 45
        startOnMenu("1210203024510045");
        press(KEYCODE_1);
        assertEquals("12 Feet", text(activity.unitText));
        assertEquals(-1f, activity.optotypeText.getScaleX(), 0f);
        // the 6/60 letter at 12 feet is 53.2 mm, at 7.56 px/mm
        assertEquals(402f, activity.optotypeText.getTextSize(), 0f);
        press(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        assertEquals("BENGALI", text(activity.subtitleText));
        // The config's 30 idle minutes, not the default 15, decide when the wallpaper appears.
        idleFor(30 * 60000);
        assertTrue(image(), image().startsWith("wallpaper"));
        // A valid file is left exactly as written.
        assertEquals("1210203024510045", admin());
    }

    @Test
    public void missingMalformedOutOfRangeOrFailingSettingsRestoreDefaults() throws Exception {
        // The cases are no file, a 14-digit string, a 16-digit string whose fields no longer line
        // up, and check digits where 2+4 does not equal 5+2.
        for (String config : new String[]{null, "20001015245100", "2001015245100018", "2000101524520018"}) {
            adminFile().delete();
            start(config);
            // Each case rewrites admin.txt with DEFAULTS, which then show as 6 feet with no
            // mirror.
            assertEquals(config, DEFAULTS, admin());
            press(KEYCODE_1);
            assertEquals(config, "6 Feet", text(activity.unitText));
            assertEquals(config, 1f, activity.optotypeText.getScaleX(), 0f);
        }
    }

    @Test
    public void splashThenMenu() throws Exception {
        start(null);
        // Until the splash delay passes, wallpaper2 shows and the chart views stay hidden.
        assertEquals("wallpaper2", image());
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        assertEquals(View.INVISIBLE, activity.optotypeText.getVisibility());
        assertEquals(View.INVISIBLE, activity.logChartLayout.getVisibility());
        idleFor(context.getResources().getInteger(R.integer.splash_duration));
        assertTrue(image(), image().startsWith("mainmenu"));
    }

    @Test
    public void menuMovesOpensAndBackReturnsToTheItemLeft() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        // The image name carries the selected item's index, here 1.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT);
        assertEquals("mainmenu1", image());
        press(KEYCODE_ENTER);
        assertEquals("LANC", text(activity.subtitleText));
        assertEquals(View.INVISIBLE, activity.imageView.getVisibility());
        // The first BACK returns from the chart to the item it was opened from. A second BACK on
        // the menu changes nothing.
        press(KEYCODE_BACK);
        assertEquals("mainmenu1", image());
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        assertEquals(View.INVISIBLE, activity.optotypeText.getVisibility());
        press(KEYCODE_BACK);
        assertEquals("mainmenu1", image());
    }

    @Test
    public void menuRowsChangeLength() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP);
        assertEquals("mainmenu0", image());
        // Rows differ in length: DOWN from 0 steps by six up to 30, then to 34, and stays at 34.
        // UP from there gives 30, 25 and 19, so the column can shift between rows.
        String[] down = {"mainmenu6", "mainmenu12", "mainmenu18", "mainmenu24", "mainmenu30", "mainmenu34", "mainmenu34"};
        for (String expected : down) {
            press(KEYCODE_DPAD_DOWN);
            assertEquals(expected, image());
        }
        String[] up = {"mainmenu30", "mainmenu25", "mainmenu19"};
        for (String expected : up) {
            press(KEYCODE_DPAD_UP);
            assertEquals(expected, image());
        }
        // From 19, three RIGHT presses reach 22 and two DOWN presses reach 33. One more DOWN gives
        // 37, where RIGHT goes no further.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals("mainmenu33", image());
        press(KEYCODE_DPAD_DOWN);
        assertEquals("mainmenu37", image());
        press(KEYCODE_DPAD_RIGHT);
        assertEquals("mainmenu37", image());
    }

    @Test
    public void acuityChart() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        press(KEYCODE_1);
        assertEquals("Multiple", text(activity.titleText));
        assertEquals("ENGLISH", text(activity.subtitleText));
        assertEquals("6/60", text(activity.valueText));
        assertEquals("20 Feet", text(activity.unitText));
        // the 6/60 letter at 20 feet is 88.7 mm; at 3.78 px/mm that is 335 px
        assertEquals(335f, activity.optotypeText.getTextSize(), 0f);
        assertEquals(View.VISIBLE, activity.optotypeText.getVisibility());
        // DOWN moves to the next line and RIGHT to the next alphabet. 6/36 scales the size to 335
        // × 36 / 60 = 201 px.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertEquals("6/36", text(activity.valueText));
        assertEquals(335 * 36 / 60, activity.optotypeText.getTextSize(), 0f);
        assertEquals("LANC", text(activity.subtitleText));
        // Multiple mode separates letters with tabs, and two letters remain once the tabs are
        // removed.
        assertEquals(2, text(activity.optotypeText).replace("\t", "").length());
        press(KEYCODE_0);
        assertEquals("Single", text(activity.titleText));
        assertEquals(1, text(activity.optotypeText).length());
        // The extra UP and LEFT presses leave the chart at 6/60 and ENGLISH.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
        assertEquals("6/60", text(activity.valueText));
        assertEquals("ENGLISH", text(activity.subtitleText));
    }

    @Test
    public void contrastInvertAndThemes() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        // VOLUME_DOWN lowers letter contrast by one step, F3 inverts to white on black, and two
        // DEL presses give grey letters on grey.
        press(KEYCODE_1, KEYCODE_VOLUME_DOWN);
        assertEquals(Color.parseColor("#2a3549"), activity.optotypeText.getCurrentTextColor());
        press(KEYCODE_F3);
        assertEquals(Color.WHITE, activity.optotypeText.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.rootLayout.getBackground()).getColor());
        press(KEYCODE_DEL, KEYCODE_DEL);
        assertEquals(Color.parseColor("#999999"), activity.optotypeText.getCurrentTextColor());
        assertEquals(Color.parseColor("#808080"), ((ColorDrawable) activity.rootLayout.getBackground()).getColor());
    }

    @Test
    public void contrastPaletteEndsOnTheLogChart() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        openLogChart();
        press(KEYCODE_VOLUME_UP);
        assertEquals("100%", text(activity.titleText));
        assertEquals(Color.BLACK, activity.snellenRow1.getCurrentTextColor());
        // Each VOLUME_DOWN lowers contrast one step and holds at 0%, where the rows take the white
        // background colour.
        String[] down = {"80%", "60%", "40%", "25%", "15%", "10%", "5%", "0%", "0%"};
        for (String expected : down) {
            press(KEYCODE_VOLUME_DOWN);
            assertEquals(expected, text(activity.titleText));
        }
        assertEquals(Color.WHITE, activity.snellenRow1.getCurrentTextColor());
        // After F3 inverts, the same steps run toward the black background: 80% is #e8e8e8 and
        // 100% is white.
        press(KEYCODE_F3, KEYCODE_VOLUME_DOWN);
        assertEquals("80%", text(activity.titleText));
        assertEquals(Color.parseColor("#e8e8e8"), activity.snellenRow1.getCurrentTextColor());
        press(KEYCODE_VOLUME_UP, KEYCODE_VOLUME_UP);
        assertEquals("100%", text(activity.titleText));
        assertEquals(Color.WHITE, activity.snellenRow1.getCurrentTextColor());
    }

    @Test
    public void logChartStartsOneStepDownBeyondFourteenFeet() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        openLogChart();
        assertEquals(View.VISIBLE, activity.logChartLayout.getVisibility());
        // label5 comes before label4 because label5 carries the fourth row's size.
        TextView[] labels = {activity.label1, activity.label2, activity.label3, activity.label5, activity.label4, activity.label6, activity.label7};
        TextView[] rows = {activity.snellenRow1, activity.snellenRow2, activity.snellenRow3, activity.snellenRow4, activity.snellenRow5, activity.snellenRow6, activity.snellenRow7};
        TextView[] logMar = {activity.letterRow1, activity.letterRow2, activity.letterRow3, activity.letterRow4, activity.letterRow5, activity.letterRow6, activity.letterRow7};
        String[] sizes = {"36", "24", "18", "12", "9", "6", "5"};
        // Each logMAR value is log10(size / 6) to two places: 36 gives 0.78, 9 gives 0.18 and 5
        // gives -0.08.
        String[] values = {"0.78", "0.60", "0.48", "0.30", "0.18", "0", "-0.08"};
        for (int i = 0; i < 7; i++) {
            assertEquals("6/" + sizes[i], text(labels[i]));
            assertEquals(values[i], text(logMar[i]));
            // 335 px is scaled by size/60 in integer arithmetic, so 6/9 gives 3015 / 60 = 50 px.
            assertEquals(335 * Integer.parseInt(sizes[i]) / 60, rows[i].getTextSize(), 0f);
            assertEquals(i + 2, text(rows[i]).replace(" ", "").length());
        }
        // At 14 feet the chart starts one line higher, on 6/60 with logMAR 1 and a single letter,
        // and ends on 6/6.
        startOnMenu("1400101524510018");
        openLogChart();
        assertEquals("6/60", text(activity.label1));
        assertEquals("1", text(activity.letterRow1));
        assertEquals(1, text(activity.snellenRow1).length());
        assertEquals("6/6", text(activity.label7));
    }

    @Test
    public void duochrome() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        press(KEYCODE_6);
        // Key 6 opens the duochrome screen, with one letter on each side at the 6/60 size of 335
        // px.
        assertEquals("duohz", image());
        assertEquals("DuoHz", text(activity.titleText));
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
        assertEquals(1, text(activity.duohzLeftText).length());
        assertEquals(1, text(activity.duohzRightText).length());
        assertEquals(335f, activity.duohzLeftText.getTextSize(), 0f);
    }

    @Test
    public void crowdingDotsAreLarger() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        // Key 5 shows DOTS at 335 px, while menu item 11 shows it at Math.round(335 × 3.25) = 1089
        // px.
        press(KEYCODE_5);
        assertEquals("DOTS", text(activity.subtitleText));
        assertEquals(335f, activity.optotypeText.getTextSize(), 0f);
        press(KEYCODE_BACK);
        assertEquals("mainmenu11", image());
        press(KEYCODE_ENTER);
        assertEquals("DOTS", text(activity.subtitleText));
        assertEquals(Math.round(335 * 3.25f), activity.optotypeText.getTextSize(), 0f);
    }

    @Test
    public void pictureSets() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        press(KEYCODE_8, KEYCODE_DPAD_RIGHT);
        assertEquals("cl1", image());
        // Six more RIGHT presses from cl1 still end on cl6.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("cl6", image());
        press(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT,
                KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals("verner50", image());
        press(KEYCODE_BACK, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT,
                KEYCODE_DPAD_LEFT, KEYCODE_ENTER);
        assertEquals("contrast0", image());
    }

    @Test
    public void eyeAilments() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        // Key 7 opens the ailment selection, RIGHT selects index 6, and ENTER opens glaucoma0.
        // BACK returns to that selection, then to menu item 13.
        press(KEYCODE_7, KEYCODE_DPAD_RIGHT);
        assertEquals("eyediseasesselection6", image());
        press(KEYCODE_ENTER);
        assertEquals("glaucoma0", image());
        press(KEYCODE_DPAD_RIGHT, KEYCODE_BACK);
        assertEquals("eyediseasesselection6", image());
        press(KEYCODE_BACK);
        assertEquals("mainmenu13", image());
    }

    @Test
    public void settingsScreensApplyAndWriteTheirDigits() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        // Each setting chosen is applied at once and written to admin.txt. The result decodes as
        // 17 feet, mirror on, language 05 and 45 idle minutes, with the check digits and screen
        // size unchanged.
        press(KEYCODE_MEDIA_PREVIOUS, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
        assertEquals("distance11", image());
        press(KEYCODE_ENTER);
        assertEquals("17 Feet", text(activity.unitText));
        press(KEYCODE_MEDIA_NEXT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        assertEquals(-1f, activity.optotypeText.getScaleX(), 0f);
        press(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN,
                KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals("language0", image());
        press(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals("TAMIL", text(activity.subtitleText));
        press(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN,
                KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals("ssaver0", image());
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        assertEquals("mainmenu37", image());
        assertEquals("1710504524510018", admin());
    }

    @Test
    public void numericKeypadActsAsDigits() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        // Numpad keys act as digit keys: 2 opens TUMBE and 9 the wallpaper.
        press(KEYCODE_NUMPAD_2);
        assertEquals("TUMBE", text(activity.subtitleText));
        press(KEYCODE_NUMPAD_9);
        assertEquals("wallpaper0", image());
    }

    @Test
    public void idleSlideshowAndBack() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        press(KEYCODE_1);
        // The 15 idle minutes come from ADMIN_20_FEET. 100 ms short of them the chart is still up,
        // and at the limit the wallpaper replaces it.
        idleFor(15 * 60000 - 100);
        assertEquals(View.VISIBLE, activity.optotypeText.getVisibility());
        idleFor(100);
        assertTrue(image(), image().startsWith("wallpaper"));
        assertEquals(View.INVISIBLE, activity.optotypeText.getVisibility());
        Set<String> shown = new HashSet<>();
        // Ten waits of 5 s must show more than one wallpaper, so the picture changes within 50 s.
        for (int i = 0; i < 10; i++) {
            idleFor(5000);
            shown.add(image());
        }
        assertTrue(shown.toString(), shown.size() > 1 && shown.stream().allMatch(name -> name.startsWith("wallpaper")));
        press(KEYCODE_BACK);
        // BACK leaves the slideshow for menu item 15, which then stays through 60 s with no key
        // pressed.
        assertEquals("mainmenu15", image());
        idleFor(60000);
        assertEquals("mainmenu15", image());
    }

    @Test
    public void serviceCheck() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        // With ADMIN_20_FEET's digits, the sequence 26331865 shows India, 0200 and screen size 18.
        press(KEYCODE_2, KEYCODE_6, KEYCODE_3, KEYCODE_3, KEYCODE_1, KEYCODE_8, KEYCODE_6, KEYCODE_5);
        assertEquals("India", text(activity.titleText));
        assertEquals("0200", text(activity.subtitleText));
        assertEquals("18", text(activity.valueText));
        assertEquals(View.VISIBLE, activity.titleText.getVisibility());
    }

    @Test
    public void serviceCheckFailsWithDefaultDigitsAndNeedsTheWholeSequence() throws Exception {
        startOnMenu(null);
        // Under DEFAULTS, a 4 in place of the second 3 does not show China, and only the full
        // sequence that follows does.
        press(KEYCODE_2, KEYCODE_6, KEYCODE_3, KEYCODE_4, KEYCODE_1, KEYCODE_8, KEYCODE_6, KEYCODE_5);
        assertNotEquals("China", text(activity.titleText));
        press(KEYCODE_2, KEYCODE_6, KEYCODE_3, KEYCODE_3, KEYCODE_1, KEYCODE_8, KEYCODE_6, KEYCODE_5);
        assertEquals("China", text(activity.titleText));
    }
}
