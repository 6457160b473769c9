/*
 * Runs a remote-controlled vision-test display. Each key press in onKeyDown changes shared mode
 * fields (displayMode, category, screenState, selectionIndex, sizeLevel, alphabet,
 * foregroundColor) and then calls refreshDisplay, which uses updateVisibility to show or hide
 * widgets and then fills them from those fields. Image screens load a drawable named by category
 * plus selectionIndex, while chart screens size their letters from pixelSize, which
 * computePixelSize derives from the viewing distance and the calibrated pixels per millimetre.
 * Settings live in a 16-digit string that saveConfig writes to admin.txt and onCreate parses back.
 * previousMode must be set to the old displayMode before displayMode changes, because
 * updateVisibility hides the old screen's widgets by looking at previousMode.
 */
package com.example.pressok;

import dialogs.DialogBuilder;

import fonts.FontLoader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import alert.DialogParams;

import calibration.AngleUnits;
import calibration.CalibrationDialogListener;
import calibration.IdleModeTask;
import calibration.InstallationIdentity;

import tasks.ActivationTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity {

    public Typeface typeface;

    /**
     * Left-pads with zeros to the requested width, e.g. zeroPad(7, 3) gives "007" and zeroPad(45,
     * 3) gives "045"; a number already as long as length or longer comes back unchanged. Callers
     * splice the result into fixed-width fields of configDigits, so the width must match the field
     * being replaced or the 16-digit string changes length.
     */
    public static String zeroPad(int number, int length) {
        String str = Integer.toString(number);
        String zeros = "";
        int padCount = length - str.length();
        if (padCount > 0) {
            for (int i = 0; i < padCount; i++) {
                zeros += "0";
            }
        }
        String padded = zeros + str;
        Log.d("writable", str);
        return padded;
    }

    /**
     * Builds a masked numeric single-line input and passes it, together with this activity, to
     * CalibrationDialogListener as the Continue handler, so the listener can read the entered
     * digits. Cancel gets no listener of its own. The MENU, SETTINGS and grave keys open this
     * dialog, and so does the about entry of the main menu.
     */
    public final void showPasswordDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setSingleLine(true);
        input.setHint("Password");

        DialogBuilder builder = new DialogBuilder(this);
        DialogParams params = builder.params;
        params.title = "Screen Size Setup";
        params.message = "Enter the password to change screen size.";
        params.view = input;
        params.negativeText = "Cancel";
        params.negativeListener = null;
        CalibrationDialogListener listener = new CalibrationDialogListener(this, input);
        params.positiveText = "Continue";
        params.positiveListener = listener;

        builder.create().show();
    }

    /**
     * Restores the built-in settings and saves them at once, so a rejected or unreadable admin.txt
     * is overwritten with the default digit string. menuKeys[6], the LANG alphabet slot, gets
     * languageCodes[1], and pixelSize is recomputed for 6 feet. The numeric fields are assigned
     * directly rather than parsed from configDigits, so the two agree only if both are edited
     * together.
     */
    public final void resetDefaults() {
        configDigits = "0600101566120018";
        distanceFeet = 6;
        mirrorFlag = 0;
        idleTimeoutMs = 900000;
        screenSizeCm = 18;
        menuKeys[6] = languageCodes[1];
        computePixelSize(distanceFeet);
        saveConfig();
    }

    /**
     * Returns to the main menu image. imageCount 37 is the last index of menuItems and bounds
     * selectionIndex when moving right through the menu. Because displayMode and previousMode are
     * both "Image", the next updateVisibility sees no mode change and leaves widget visibility as
     * it is.
     */
    public final void resetScreenState() {
        previousMode = "Image";
        imageCount = 37;
        displayMode = "Image";
        category = "mainmenu";
        screenState = "menu";
    }

    // pixel height of the 6/60 optotype at the given distance
    public final void computePixelSize(int distanceFeet) {
        // Converts feet to metres. The tangent of half the AngleUnits.DEG_STEP_RAD angle is
        // multiplied by twice that distance and by 10 and 1000 to give a height in millimetres,
        // which pixelsPerMm scales to whole pixels, at least 1. A distance below 1 is treated as 1
        // foot, and 20 feet gives distanceM 6.096. When pixelsPerMm is zero, tiny, NaN or
        // infinite, as it is when the constructor runs before the calibration preference is read,
        // 3.78 pixels per millimetre is used.
        int dist = Math.max(1, distanceFeet);
        // screenSizeCm does not enter the formula. It is clamped here to 18..57, so a value of 17
        // reached with the DOWN key in screen-size setup is brought back to 18 before Enter saves
        // it.
        screenSizeCm = Math.max(18, Math.min(57, screenSizeCm));
        float distanceM = dist * 0.3048f;
        float pxPerMm = (pixelsPerMm > 0.01f && !Float.isNaN(pixelsPerMm) && !Float.isInfinite(pixelsPerMm))
                ? pixelsPerMm : 3.78f;
        float heightMm = (distanceM <= 0) ? 0
                : (float) (Math.tan(AngleUnits.DEG_STEP_RAD / 2.0) * (distanceM * 2.0) * 10.0f * 1000.0);
        pixelSize = Math.max(1, Math.round(heightMm * pxPerMm));
    }

    /**
     * Writes configDigits as the whole content of admin.txt in the app's private files directory,
     * replacing what was there. An I/O failure is only printed, so the in-memory settings and the
     * file can differ until the next successful save.
     */
    public final void saveConfig() {
        File path = getApplicationContext().getFilesDir();
        try {
            FileOutputStream writer = new FileOutputStream(new File(path, configFileName));
            writer.write(configDigits.getBytes());
            Log.d("Writer", configDigits);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps themeIndex 0 → 1 → 2 → 0. Theme 0 is a white background with grey header text and
     * black chart text; theme 1 is black with white and sets invertFlag, which reverses the volume
     * keys; theme 2 is a grey background with light grey text. Every theme resets contrastLabel to
     * 100%.
     */
    public final void cycleTheme() {
        themeIndex = (themeIndex + 1) % 3;
        String bgHex, fgHex;

        switch (themeIndex) {
            case 1:
                bgHex = "#000000";
                fgHex = "#ffffff";
                invertFlag = 1;
                foregroundColor = "#ffffff";
                break;

            case 2:
                bgHex = "#808080";
                fgHex = "#999999";
                invertFlag = 0;
                foregroundColor = "#999999";
                break;

            default: // theme 0
                bgHex = "#ffffff";
                fgHex = "#808080";
                invertFlag = 0;
                foregroundColor = "#000000";
                break;
        }

        contrastLabel = "100%";

        rootLayout.setBackgroundColor(Color.parseColor(bgHex));

        // Text colors
        titleText.setTextColor(Color.parseColor(fgHex));
        subtitleText.setTextColor(Color.parseColor(fgHex));
        valueText.setTextColor(Color.parseColor(fgHex));
        unitText.setTextColor(Color.parseColor(fgHex));
        // Header texts take fgHex, while the duohz texts, row labels, contrast column and chart
        // rows take foregroundColor. Only the foregroundColor group is later changed by
        // applyContrast.
        duohzLeftText.setTextColor(Color.parseColor(foregroundColor));
        duohzRightText.setTextColor(Color.parseColor(foregroundColor));

        label1.setTextColor(Color.parseColor(foregroundColor));
        label2.setTextColor(Color.parseColor(foregroundColor));
        label3.setTextColor(Color.parseColor(foregroundColor));
        label5.setTextColor(Color.parseColor(foregroundColor));
        label4.setTextColor(Color.parseColor(foregroundColor));
        label6.setTextColor(Color.parseColor(foregroundColor));
        label7.setTextColor(Color.parseColor(foregroundColor));

        letterRow1.setTextColor(Color.parseColor(foregroundColor));
        letterRow2.setTextColor(Color.parseColor(foregroundColor));
        letterRow3.setTextColor(Color.parseColor(foregroundColor));
        letterRow4.setTextColor(Color.parseColor(foregroundColor));
        letterRow5.setTextColor(Color.parseColor(foregroundColor));
        letterRow6.setTextColor(Color.parseColor(foregroundColor));
        letterRow7.setTextColor(Color.parseColor(foregroundColor));

        optotypeText.setTextColor(Color.parseColor(foregroundColor));
        snellenRow1.setTextColor(Color.parseColor(foregroundColor));
        snellenRow2.setTextColor(Color.parseColor(foregroundColor));
        snellenRow3.setTextColor(Color.parseColor(foregroundColor));
        snellenRow4.setTextColor(Color.parseColor(foregroundColor));
        snellenRow5.setTextColor(Color.parseColor(foregroundColor));
        snellenRow6.setTextColor(Color.parseColor(foregroundColor));
        snellenRow7.setTextColor(Color.parseColor(foregroundColor));
    }

    /**
     * Picks a FontLoader typeface and the list of characters generateLetterRow may draw, keyed by
     * alphabet. An alphabet with no matching branch keeps the previous typeface and letterList.
     * The font and mirror scale are then applied to the optotype, the seven chart rows and both
     * duohz texts.
     */
    public final void updateTypeface() {
        if (alphabet.equals("ENGLISH")) {
            typeface = FontLoader.english(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("LANC")) {
            typeface = FontLoader.lanc(getResources());
            letterList = Arrays.asList("A", "B", "C", "D");
        } else if (alphabet.equals("TUMBE")) {
            typeface = FontLoader.tumbe(getResources());
            letterList = Arrays.asList("A", "B", "C", "D");
        } else if (alphabet.equals("HINDI")) {
            typeface = FontLoader.hindi(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("NUMBER")) {
            typeface = FontLoader.number(getResources());
            letterList = Arrays.asList("H", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("PEDIA")) {
            typeface = FontLoader.pedia(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I");
        } else if (alphabet.equals("ARABIC")) {
            typeface = FontLoader.arabic(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("ASSAMESE")) {
            typeface = FontLoader.assamese(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("BENGALI")) {
            typeface = FontLoader.bengali(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("GUJRATI")) {
            typeface = FontLoader.gujrati(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("TELUGU")) {
            typeface = FontLoader.telugu(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("TAMIL")) {
            typeface = FontLoader.tamil(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("PUNJABI")) {
            typeface = FontLoader.punjabi(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("ODIYA")) {
            typeface = FontLoader.odiya(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("MALAYALAM")) {
            typeface = FontLoader.malayalam(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("KANNAD")) {
            typeface = FontLoader.kannada(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        } else if (alphabet.equals("DOTS")) {
            typeface = FontLoader.dots(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F");
        } else if (alphabet.equals("KAY")) {
            typeface = FontLoader.kay(getResources());
            letterList = Arrays.asList("A", "B", "C", "D", "E", "F");
        }

        optotypeText.setTypeface(typeface);
        snellenRow1.setTypeface(typeface);
        snellenRow2.setTypeface(typeface);
        snellenRow3.setTypeface(typeface);
        snellenRow4.setTypeface(typeface);
        snellenRow5.setTypeface(typeface);
        snellenRow6.setTypeface(typeface);
        snellenRow7.setTypeface(typeface);
        duohzLeftText.setTypeface(typeface);
        duohzRightText.setTypeface(typeface);

        // A negative x scale flips the text horizontally when mirrorFlag is 1; any other value
        // draws it normally.
        float scaleX = (mirrorFlag == 1) ? -1f : 1f;

        snellenRow1.setScaleX(scaleX);
        snellenRow2.setScaleX(scaleX);
        snellenRow3.setScaleX(scaleX);
        snellenRow4.setScaleX(scaleX);
        snellenRow5.setScaleX(scaleX);
        snellenRow6.setScaleX(scaleX);
        snellenRow7.setScaleX(scaleX);
        optotypeText.setScaleX(scaleX);
        duohzLeftText.setScaleX(scaleX);
        duohzRightText.setScaleX(scaleX);
    }

    /**
     * Takes three commands, compared by reference, so callers must pass these literals. "invert"
     * swaps black and white and recolours the labels and contrast column; "CON+" moves
     * foregroundColor one palette step toward index 0 (black) and "CON-" one step toward index 8
     * (white). Not inverted, CON+ from "#737989" (index 2) gives "#2a3549" and contrastPercents[1]
     * "80%". Inverted, CON+ from "#ffffff" (8) gives "#e8e8e8" (7) and contrastPercents[8 - 7],
     * also "80%".
     */
    public final void applyContrast(String mssg) {
        if (mssg == "invert") {
            if (invertFlag == 0) {
                invertFlag = 1;
                foregroundColor = "#ffffff";
                contrastLabel = "100%";
                rootLayout.setBackgroundColor(Color.BLACK);
            } else {
                invertFlag = 0;
                foregroundColor = "#000000";
                contrastLabel = "100%";
                rootLayout.setBackgroundColor(Color.WHITE);
            }

            label1.setTextColor(Color.parseColor(foregroundColor));
            label2.setTextColor(Color.parseColor(foregroundColor));
            label3.setTextColor(Color.parseColor(foregroundColor));
            label5.setTextColor(Color.parseColor(foregroundColor));
            label4.setTextColor(Color.parseColor(foregroundColor));
            label6.setTextColor(Color.parseColor(foregroundColor));
            label7.setTextColor(Color.parseColor(foregroundColor));

            letterRow1.setTextColor(Color.parseColor(foregroundColor));
            letterRow2.setTextColor(Color.parseColor(foregroundColor));
            letterRow3.setTextColor(Color.parseColor(foregroundColor));
            letterRow4.setTextColor(Color.parseColor(foregroundColor));
            letterRow5.setTextColor(Color.parseColor(foregroundColor));
            letterRow6.setTextColor(Color.parseColor(foregroundColor));
            letterRow7.setTextColor(Color.parseColor(foregroundColor));

        } else if (mssg == "CON+") {
            int idx1 = Arrays.asList(colorPalette).indexOf(foregroundColor);
            Log.i("mssg", Integer.toString(idx1));
            // An index of 0 (already black) or -1 (colour not in the palette) leaves everything
            // unchanged.
            if (idx1 > 0) {
                foregroundColor = colorPalette[idx1 - 1];
                Log.d("mssg", foregroundColor);
                contrastLabel = (invertFlag == 0) ? contrastPercents[idx1 - 1] : contrastPercents[8 - (idx1 - 1)];
            }
        } else if (mssg == "CON-") {
            // If foregroundColor is not in colorPalette, such as theme 2's "#999999", idx is -1.
            // This branch then sets colorPalette[0], labelled contrastPercents[0] when not
            // inverted and contrastPercents[8] when inverted.
            int idx = Arrays.asList(colorPalette).indexOf(foregroundColor);
            if (idx != colorPalette.length - 1) {
                foregroundColor = colorPalette[idx + 1];
                Log.d("mssg", foregroundColor);
                contrastLabel = (invertFlag == 0) ? contrastPercents[idx + 1] : contrastPercents[8 - (idx + 1)];
            }
        }

        // Every command ends here, so the optotype and chart rows always pick up the current
        // foregroundColor.
        optotypeText.setTextColor(Color.parseColor(foregroundColor));
        snellenRow1.setTextColor(Color.parseColor(foregroundColor));
        snellenRow2.setTextColor(Color.parseColor(foregroundColor));
        snellenRow3.setTextColor(Color.parseColor(foregroundColor));
        snellenRow4.setTextColor(Color.parseColor(foregroundColor));
        snellenRow5.setTextColor(Color.parseColor(foregroundColor));
        snellenRow6.setTextColor(Color.parseColor(foregroundColor));
        snellenRow7.setTextColor(Color.parseColor(foregroundColor));
    }

    /**
     * Hides the widgets of previousMode and shows those of displayMode, and does nothing when both
     * hold the same reference. Image, duoHz and Check fall through to show imageView; logChart and
     * the snellen-style modes return first, so the image stays hidden; an unknown new mode shows
     * nothing. Leaving CROWNING undoes the DOTS alphabet that entering it sets.
     */
    public final void updateVisibility() {
        if (displayMode != previousMode) {
            if (!"Image".equals(previousMode)) {
                if ("simpleSnellen".equals(previousMode) || "CROWNING".equals(previousMode) || "screenSizeSet".equals(previousMode)) {
                    titleText.setVisibility(View.INVISIBLE);
                    subtitleText.setVisibility(View.INVISIBLE);
                    valueText.setVisibility(View.INVISIBLE);
                    unitText.setVisibility(View.INVISIBLE);
                    optotypeText.setVisibility(View.INVISIBLE);

                    if ("CROWNING".equals(previousMode)) alphabet = "ENGLISH";
                } else if ("logChart".equals(previousMode)) {
                    logChartLayout.setVisibility(View.INVISIBLE);
                    titleText.setVisibility(View.INVISIBLE);
                    subtitleText.setVisibility(View.INVISIBLE);
                } else if ("duoHz".equals(previousMode) || "Check".equals(previousMode)) {
                    titleText.setVisibility(View.INVISIBLE);
                    subtitleText.setVisibility(View.INVISIBLE);
                    valueText.setVisibility(View.INVISIBLE);
                    unitText.setVisibility(View.INVISIBLE);
                    bottomLayout.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            if (!"Image".equals(displayMode)) {
                if ("logChart".equals(displayMode)) {
                    logChartLayout.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    return;
                } else if ("simpleSnellen".equals(displayMode) || "CROWNING".equals(displayMode) || "screenSizeSet".equals(displayMode)) {
                    titleText.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    valueText.setVisibility(View.VISIBLE);
                    unitText.setVisibility(View.VISIBLE);
                    optotypeText.setVisibility(View.VISIBLE);
                    return;
                } else if ("duoHz".equals(displayMode) || "Check".equals(displayMode)) {
                    titleText.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    valueText.setVisibility(View.VISIBLE);
                    unitText.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns random characters from letterList with no character repeated back to back. A draw
     * equal to the previous one is retried by stepping w back, so the loop needs at least two
     * entries, and every list set by updateTypeface has four or more. Log-chart and screen-size
     * screens get limit characters joined by single spaces, e.g. limit 3 may give "C A C".
     * Single-letter screens take their count from sizeLevel instead. If no branch matches, the
     * result is the empty string.
     */
    public final String generateLetterRow(int limit) {
        Random random = new Random();
        String out = "";
        if (snellenCategory.equals(category) || "screenSizeSet".equals(displayMode)) {
            int prev = -1;
            for (int w = 0; w < limit; w++) {
                int idx = random.nextInt(letterList.size());
                if (idx != prev) {
                    out += letterList.get(idx) + " ";
                    prev = idx;
                } else {
                    w--;
                    prev = idx;
                }
            }
            // Drops the trailing space left by the last append.
            out = out.substring(0, out.length() - 1);
        } else if ("simpleSnellen".equals(displayMode) || duohzCategory.equals(category) || "CROWNING".equals(displayMode)) {
            // Count by size: 6/60 gives 1 letter, 6/36 gives 2, 6/24 gives 3, 6/18 gives 4, 6/12
            // gives 5, and 6/9 or smaller gives 6. Any other sizeLevel keeps the caller's limit.
            if (sizeLevel == 60) limit = 1;
            else if (sizeLevel == 36) limit = 2;
            else if (sizeLevel == 24) limit = 3;
            else if (sizeLevel == 18) limit = 4;
            else if (sizeLevel == 12) limit = 5;
            else if (sizeLevel <= 9) limit = 6;
            int[] idxList = new int[limit];
            int prev = -1;
            for (int w = 0; w < limit; w++) {
                int idx = random.nextInt(letterList.size());
                if (idx != prev) {
                    idxList[w] = idx;
                    prev = idx;
                } else w--;
            }

            // "Multiple" joins all the drawn letters with runs of tabs that shorten as the letters
            // shrink, from nine tabs at 6/36 to four at 6/9 and below. "Single" shows only the
            // last letter drawn, idxList[limit - 1], so at 6/24 one of three draws is shown.
            if ("Multiple".equals(optotypeMode)) {
                if (sizeLevel == 60) out += letterList.get(idxList[0]);
                else if (sizeLevel == 36) {
                    out += letterList.get(idxList[0]) + "\t\t\t\t\t\t\t\t\t" + letterList.get(idxList[1]);
                } else if (sizeLevel == 24) {
                    out += letterList.get(idxList[0]) + "\t\t\t\t\t\t\t\t" +
                            letterList.get(idxList[1]) + "\t\t\t\t\t\t\t\t" + letterList.get(idxList[2]);
                } else if (sizeLevel == 18) {
                    out += letterList.get(idxList[0]) + "\t\t\t\t\t\t\t" + letterList.get(idxList[1]) +
                            "\t\t\t\t\t\t\t" + letterList.get(idxList[2]) + "\t\t\t\t\t\t\t" +
                            letterList.get(idxList[3]);
                } else if (sizeLevel == 12) {
                    out += letterList.get(idxList[0]) + "\t\t\t\t\t\t" + letterList.get(idxList[1]) +
                            "\t\t\t\t\t\t" + letterList.get(idxList[2]) + "\t\t\t\t\t\t" +
                            letterList.get(idxList[3]) + "\t\t\t\t\t\t" + letterList.get(idxList[4]);
                } else if (sizeLevel <= 9) {
                    out += letterList.get(idxList[0]) + "\t\t\t\t" + letterList.get(idxList[1]) +
                            "\t\t\t\t" + letterList.get(idxList[2]) + "\t\t\t\t" +
                            letterList.get(idxList[3]) + "\t\t\t\t" + letterList.get(idxList[4]) +
                            "\t\t\t\t" + letterList.get(idxList[5]);
                } else out += "A";
            } else {
                if (sizeLevel == 60) out += letterList.get(idxList[0]);
                else if (sizeLevel == 36) out += letterList.get(idxList[1]);
                else if (sizeLevel == 24) out += letterList.get(idxList[2]);
                else if (sizeLevel == 18) out += letterList.get(idxList[3]);
                else if (sizeLevel == 12) out += letterList.get(idxList[4]);
                else if (sizeLevel <= 9) out += letterList.get(idxList[5]);
                else out += "A";
            }
        }
        return out;
    }

    /**
     * Posted for idleTimeoutMs of inactivity. refreshDisplay removes and reposts this same
     * instance, so each handled key restarts the countdown.
     */
    public final IdleModeTask idleRunnable = new IdleModeTask(this, 0);

    /**
     * imageCount is the highest selectionIndex allowed in the current category or list, taken from
     * imageRanges, ailmentRanges or 37 for the main menu. For the hidden digit sequence,
     * answerCount holds the value of the last digit key and sequenceCount counts the matching
     * steps seen so far.
     */
    public int imageCount, sequenceCount = 0, answerCount = 0;
    /**
     * Digit values captured at steps 9, 10 and 11 after unlocking; at step 12 they are added to
     * the current digit and compared with currentScreenStateMssg.
     */
    public int sumPart1 = 0, sumPart2 = 0, sumPart3 = 0;
    /**
     * Calibrated density, read from the "calibration" preferences in onCreate; it is zero until
     * then, which computePixelSize treats as missing.
     */
    public float pixelsPerMm;
    /**
     * Shown as the subtitle on the check screen, and parsed as the number 200 for the step-12 sum
     * test.
     */
    public final String currentScreenStateMssg = "0200";
    /**
     * Snellen denominators from largest letter to smallest. UP and DOWN move sizeLevel along this
     * array, and the log chart shows seven consecutive entries.
     */
    public final Integer[] sizeSteps = {60, 36, 24, 18, 12, 9, 6, 5, 4};
    /**
     * Paired by index with sizeSteps and shown beside each log-chart row, so the 6/60 row shows
     * "1" and the 6/4 row shows "-0.18".
     */
    public final String[] contrastSteps = {"1", "0.78", "0.60", "0.48", "0.30", "0.18", "0", "-0.08", "-0.18"};
    /**
     * Regional alphabets. The language screen puts one of them into the LANG slot of menuKeys, and
     * its index is stored as digits 3-4 of configDigits.
     */
    public final String[] languageCodes = {
            "ARABIC", "ASSAMESE", "BENGALI",
            "GUJRATI", "TELUGU", "TAMIL",
            "PUNJABI", "ODIYA", "MALAYALAM",
            "KANNAD"
    };

    /**
     * Current letter size as a Snellen denominator. It starts at 60 and is only changed by UP and
     * DOWN, which take values from sizeSteps.
     */
    public int sizeLevel = 60;
    /**
     * Characters available to generateLetterRow; null until updateTypeface first runs.
     */
    public List letterList;
    /**
     * The alphabets that LEFT and RIGHT cycle through on chart screens, in order; main-menu
     * entries 0-7 use the same indices. Index 6 is the configurable language slot, overwritten on
     * config load, on reset and by the language screen.
     */
    public final String[] menuKeys = {"ENGLISH", "LANC", "TUMBE", "PEDIA", "KAY", "HINDI", languageCodes[1], "NUMBER"};
    private final String snellenCategory = "SNELLEN", duohzCategory = "DUOHZ", mainMenu = "mainmenu";
    /**
     * Foreground steps from black (index 0) to white (index 8). contrastPercents labels a step at
     * the same index on a white background, and at 8 minus the index when inverted.
     */
    public final String[] colorPalette = {"#000000", "#2a3549", "#737989", "#999fab", "#b2b9c1", "#b1b5be", "#bfc6cc", "#e8e8e8", "#ffffff"};
    public final String[] contrastPercents = {"100%", "80%", "60%", "40%", "25%", "15%", "10%", "5%", "0%"};
    /**
     * optotypeMode switches between "Multiple" and "Single" with key 0. foregroundColor starts at
     * black.
     */
    public String optotypeMode = "Multiple", foregroundColor = colorPalette[0];
    public String displayMode, category, screenState, previousMode, contrastLabel = contrastPercents[0];
    /**
     * The persisted settings string, laid out as described at the config load. Each settings
     * screen rewrites its own field of this string and calls saveConfig.
     */
    public String configDigits = "0600301500110018";
    /**
     * Screen size in centimetres, stored as digits 14-15; the config check and computePixelSize
     * keep it in 18..57.
     */
    public int screenSizeCm = 24;

    public TextView optotypeText, titleText, subtitleText, valueText, unitText, snellenRow1, label1;
    public TextView letterRow1, snellenRow2, label2, letterRow2, snellenRow3, label3, letterRow3, snellenRow4;
    public TextView label5, letterRow4, snellenRow5, label4, letterRow5, snellenRow6, label6, letterRow6;
    public TextView snellenRow7, label7, letterRow7, duohzLeftText, duohzRightText;
    /**
     * pixelSize is the 6/60 letter height in pixels. Smaller letters scale it by sizeLevel/60 with
     * integer division, e.g. 120 px at 6/18 gives 36 px. invertFlag 1 means a dark background and
     * reverses the direction of the volume keys. distanceFeet keeps 20 only until onCreate loads
     * or resets the config.
     */
    public int pixelSize, invertFlag = 0, distanceFeet = 20;
    /**
     * 1 mirrors chart text in updateTypeface; stored as digit 2 of configDigits.
     */
    public int mirrorFlag = 0;
    public String alphabet = "ENGLISH";
    public final String configFileName = "admin.txt";
    /**
     * The index is a menuItems position minus 12. Each entry is the last image index for that
     * category.
     */
    public final int[] imageRanges = {25, 11, 6, 21, 21, 4, 3, 19, 0, 2, 0, 23, 1, 100, 4, 2, 3, 1, 3, 7, 2, 0, 14, 9, 1, 5};
    /**
     * Last image index for each eyeAilments entry, in the same order; used when Enter opens an
     * ailment from the eye-disease list.
     */
    public final int[] ailmentRanges = {3, 2, 2, 5, 3, 2, 4, 3, 4, 5, 6, 5};
    /**
     * Screensaver choices in minutes, indexed by the ssaver list position. For example, 45 becomes
     * 2,700,000 ms and the digits "045".
     */
    public final int[] timeoutMinutes = {15, 30, 45, 60, 90, 120};
    /**
     * selectionIndex is one cursor shared by every screen: a menu position, a list position or an
     * image number, depending on category. themeIndex is advanced only by cycleTheme.
     */
    public int selectionIndex = 0, themeIndex = 0;
    /**
     * Main-menu order. Positions 0-11 open chart screens, and positions 12 onward open image
     * categories whose names are also drawable prefixes. The row widths used by UP and DOWN in
     * onKeyDown depend on this order.
     */
    public final String[] menuItems = {"ENGLISH", "LANC", "TUMB-E", "PEDIA", "KAY", "HINDI", "LANG", "NUMB", "SNELLEN", "contrast", "DUOHZ", "CROWNING", "toonimages", "eyediseasesselection", "cl", "wallpaper", "lenses", "amsler", "anisekonia", "astigfan", "astigmirr", "fixation", "greyscale", "ishihara", "redgreen", "verner", "worth4dots", "peripheral", "crosscyl", "plus", "signal", "numplate", "humaneye", "about", "distance", "language", "mirror", "ssaver"};
    /**
     * Drawable prefixes for the ailment image sets, in the same order as the eye-disease list and
     * ailmentRanges.
     */
    public final String[] eyeAilments = {"cataract", "colorblindness", "conjuctivitis", "diabaticretinopathy", "dryeyes", "floaters", "glaucoma", "keratoconus", "maculardegeneration", "refractiveerrors", "retinaldetachment", "uveitis"};
    /**
     * 15 minutes in milliseconds until the config replaces it with digits 5-7 times 60000.
     */
    public int idleTimeoutMs = 900000;
    /**
     * Set once the eight-step digit sequence completes, and never cleared while the activity
     * lives.
     */
    public boolean unlocked = false;
    /**
     * Bound to the looper of the thread that constructs the activity. It carries the splash and
     * idle callbacks, which onDestroy removes.
     */
    public final Handler handler = new Handler();

    public ImageView imageView;
    public LinearLayout bottomLayout;
    public ConstraintLayout rootLayout, logChartLayout;

    public static final int ZERO = 0;

    /**
     * Field initializers have already run, so this computes a provisional pixelSize for 20 feet
     * and a screen size of 24, using the 3.78 px/mm fallback, before any view or setting exists.
     */
    public MainActivity() {
        computePixelSize(20);
    }

    /**
     * Startup order: leave for the activation screen unless the "activation" preference is set,
     * record the launch, hand ActivationTask to the executor, bind views, load admin.txt, read
     * calibration, then show the splash wallpaper and schedule the splash and idle callbacks.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs =
                getSharedPreferences("activation", MODE_PRIVATE);

        boolean isActivated =
                prefs.getBoolean("activated", false);

        // Returning right after finish means no layout is inflated and nothing is posted on the
        // handler.
        if (!isActivated) {
            Intent i = new Intent(this, OnlineActivationActivity.class);
            startActivity(i);
            finish();
            return;
        }

        SharedPreferences launchPrefs =
                getSharedPreferences("installation_activity", MODE_PRIVATE);
        // Launch count and time are kept in their own preference file; a missing count starts at
        // 0, so the first launch stores 1.
        long launchCount = launchPrefs.getLong("launch_count", 0L) + 1L;
        launchPrefs.edit()
                .putLong("launch_count", launchCount)
                .putLong("last_activity", System.currentTimeMillis())
                .apply();

        // The installation key and the constant 4 go unchanged to ActivationTask, which is run by
        // InstallationIdentity.EXECUTOR.
        String iKey = InstallationIdentity
                .getInstallationKey(this);

        InstallationIdentity.EXECUTOR.execute(
                new ActivationTask(
                        this,
                        4,
                        iKey
                )
        );

        setContentView(R.layout.activity_main);

        imageView = findViewById(R.id.img);
        optotypeText = findViewById(R.id.optotypeText);
        titleText = findViewById(R.id.varText);
        subtitleText = findViewById(R.id.mmeTxt);
        valueText = findViewById(R.id.numberText);
        unitText = findViewById(R.id.tmeTxt);
        rootLayout = findViewById(R.id.parent);
        bottomLayout = findViewById(R.id.bottomLayout);
        duohzLeftText = findViewById(R.id.duohzLeftText);
        duohzRightText = findViewById(R.id.duohzRightText);
        logChartLayout = findViewById(R.id.logChart);

        // Field and id names are crossed: the snellenRow fields bind to the letterRow ids, and the
        // letterRow fields bind to the letter ids.
        snellenRow1 = findViewById(R.id.letterRow1);
        snellenRow2 = findViewById(R.id.letterRow2);
        snellenRow3 = findViewById(R.id.letterRow3);
        snellenRow4 = findViewById(R.id.letterRow4);
        snellenRow5 = findViewById(R.id.letterRow5);
        snellenRow6 = findViewById(R.id.letterRow6);
        snellenRow7 = findViewById(R.id.letterRow7);

        label1 = findViewById(R.id.label1);
        label2 = findViewById(R.id.label2);
        label3 = findViewById(R.id.label3);
        label5 = findViewById(R.id.label5);
        label4 = findViewById(R.id.label4);
        label6 = findViewById(R.id.label6);
        label7 = findViewById(R.id.label7);

        letterRow1 = findViewById(R.id.letter1);
        letterRow2 = findViewById(R.id.letter2);
        letterRow3 = findViewById(R.id.letter3);
        letterRow4 = findViewById(R.id.letter4);
        letterRow5 = findViewById(R.id.letter5);
        letterRow6 = findViewById(R.id.letter6);
        letterRow7 = findViewById(R.id.letter7);

        // ---- LOAD CONFIG ----
        // 16 digits: distance in feet (0-1), mirror flag (2), language (3-4),
        // idle minutes (5-7), check digits (8-11), screen size (14-15)
        if (getApplicationContext().fileList().length != 0) {
            // Any file in the private directory leads into this branch. If admin.txt itself is
            // missing, its length is 0 and FileInputStream throws, and the catch turns that into
            // resetDefaults.
            File path = getApplicationContext().getFilesDir();
            File configFile = new File(path, configFileName);
            byte[] contents = new byte[(int) configFile.length()];

            try {
                FileInputStream stream = new FileInputStream(configFile);
                stream.read(contents);
                stream.close();

                String content = new String(contents);
                // Only an exact 16-digit string is parsed, and each substring below is a
                // fixed-width field; for example, digits 5-7 "015" give a 15-minute idle timeout.
                if (content.length() == 16 && content.matches("\\d{16}")) {
                    int language = Integer.parseInt(content.substring(3, 5));
                    int timeoutIndex = Integer.parseInt(content.substring(5, 8));
                    int screenSize = Integer.parseInt(content.substring(14, 16));

                    // Rejects a language index of 10 or more and a screen size outside 18..57.
                    if (languageCodes.length > language && 0 <= timeoutIndex && screenSize >= 18 && screenSize <= 57) {
                        configDigits = content;
                        distanceFeet = Integer.parseInt(content.substring(0, 2));
                        screenSizeCm = Integer.parseInt(content.substring(14, 16));
                        computePixelSize(distanceFeet);
                        mirrorFlag = Integer.parseInt(content.substring(2, 3));
                        idleTimeoutMs = Integer.parseInt(content.substring(5, 8)) * 60000;

                        menuKeys[6] = languageCodes[Integer.parseInt(content.substring(3, 5))];
                        // Check digits 8+9 must equal 10+11; 2,4,5,1 passes because 2+4 = 5+1.
                        // Otherwise the values just applied are replaced by defaults.
                        if (!(Integer.parseInt(configDigits.substring(8, 9)) + Integer.parseInt(configDigits.substring(9, 10)) == Integer.parseInt(configDigits.substring(10, 11)) + Integer.parseInt(configDigits.substring(11, 12)))) {

                            Log.w("Config", "Configuration checksum failed; restoring defaults");
                            resetDefaults();
                        }
                    } else {

                        Log.w("Config", "Invalid admin.txt; restoring defaults");
                        resetDefaults();
                    }
                } else {

                    Log.w("Config", "Invalid admin.txt; restoring defaults");
                    resetDefaults();
                }

            } catch (Exception e) {
                Log.e("Config", "Unable to read admin.txt; restoring defaults", e);
                resetDefaults();
            }
        }
        else{
            resetDefaults();
        }
        // Read after the config so computePixelSize runs again with the calibrated density; the
        // earlier calls saw pixelsPerMm unset and used 3.78.
        SharedPreferences calibrationPrefs = getSharedPreferences("calibration", MODE_PRIVATE);

        pixelsPerMm = calibrationPrefs.getFloat("pixelsPerMm", 3.78f);
        computePixelSize(distanceFeet);

        // ---- SPLASH SCREEN ----
        displayMode = "Image";
        category = "wallpaper";
        selectionIndex = 2;
        screenState = "SPLASH";
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.wallpaper2);

        // IdleModeTask with 1 runs after the splash_duration resource and idleRunnable after
        // idleTimeoutMs. refreshDisplay reposts only idleRunnable.
        handler.postDelayed(new IdleModeTask(this, 1), getResources().getInteger(R.integer.splash_duration));

        // ---- IDLE MODE ----
        handler.postDelayed(idleRunnable, idleTimeoutMs);
    }

    // The splash and idle callbacks would otherwise go on running against the finished activity.
    @Override
    public final void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including
        // idleRunnable and the splash task.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called at the end of each handled key. It restarts the idle countdown unless screenState is
     * the "IDLEMODE" reference, updates visibility, fills the screen for the current mode, and
     * then advances the hidden digit sequence.
     */
    public final void refreshDisplay() {
        if (screenState != "IDLEMODE") {
            handler.removeCallbacks(idleRunnable);
            handler.postDelayed(idleRunnable, idleTimeoutMs);
        }

        updateVisibility();
        if ("Image".equals(displayMode)) {
            // For example, category "toonimages" with selectionIndex 3 looks up
            // "@drawable/toonimages3".
            String img = "@drawable/" + category + Integer.toString(selectionIndex);

            int drawableId = getResources().getIdentifier(img, null, getPackageName());

            imageView.setImageDrawable(getResources().getDrawable(drawableId));
        } else if ("screenSizeSet".equals(displayMode)) {
            titleText.setText("Adjust until the 6/60 optotype measures 8.7 cm");
            subtitleText.setText("Use a ruler at the intended viewing distance");
            valueText.setText(Integer.toString(screenSizeCm));
            unitText.setText("Screen Size Setup");
            updateTypeface();
            // The setup screen always sizes the letter for 20 feet, whatever distanceFeet holds.
            // pixelSize keeps this 20-foot value until the next computePixelSize call, which Enter
            // on this screen makes.
            computePixelSize(20);

            optotypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
            optotypeText.setText(generateLetterRow(1));
        } else if ("simpleSnellen".equals(displayMode) || "CROWNING".equals(displayMode)) {

            titleText.setText(optotypeMode);
            subtitleText.setText(alphabet);
            valueText.setText("6/" + Integer.toString(sizeLevel));
            unitText.setText(Integer.toString(distanceFeet) + " Feet");
            // On this branch the typeface is reloaded only on API 26 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                updateTypeface();
            }

            if (!"simpleSnellen".equals(displayMode)) {
                // CROWNING letters are 3.25 times the plain size: with pixelSize 120, 6/60 gives
                // 390 px and 6/36 gives 234 px.
                int crowningSize = Math.round((float) (pixelSize * 3.25 * sizeLevel / 60.0));
                optotypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, crowningSize);
            } else {
                // Integer division, so pixelSize 120 at 6/36 gives 72 px.
                optotypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (pixelSize * sizeLevel / 60));
            }
            optotypeText.setText(generateLetterRow(1));

        } else if (category.equals(snellenCategory)) {
            titleText.setText(contrastLabel);
            subtitleText.setText(alphabet);
            updateTypeface();

            // Beyond 14 feet the chart drops the 6/60 row. At 20 feet the rows use sizeSteps[1..7]
            // (36 to 5) with 2 to 8 letters; at 14 feet or less they use sizeSteps[0..6] (60 to 6)
            // with 1 to 7 letters. The contrast column uses the same window of contrastSteps.
            int xc = (distanceFeet > 14) ? 1 : 0;
            snellenRow1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    pixelSize * (sizeSteps[xc]) / 60);
            snellenRow2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    pixelSize * (sizeSteps[xc + 1]) / 60);
            snellenRow3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    pixelSize * (sizeSteps[xc + 2]) / 60);
            snellenRow4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    pixelSize * (sizeSteps[xc + 3]) / 60);
            snellenRow5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    pixelSize * (sizeSteps[xc + 4]) / 60);
            snellenRow6.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    pixelSize * (sizeSteps[xc + 5]) / 60);
            snellenRow7.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    pixelSize * (sizeSteps[xc + 6]) / 60);

            snellenRow1.setText(generateLetterRow(xc + 1));
            snellenRow2.setText(generateLetterRow(xc + 2));
            snellenRow3.setText(generateLetterRow(xc + 3));
            snellenRow4.setText(generateLetterRow(xc + 4));
            snellenRow5.setText(generateLetterRow(xc + 5));
            snellenRow6.setText(generateLetterRow(xc + 6));
            snellenRow7.setText(generateLetterRow(xc + 7));
            label1.setText("6/" + Integer.toString(sizeSteps[xc]));
            label2.setText("6/" + Integer.toString(sizeSteps[xc + 1]));
            label3.setText("6/" + Integer.toString(sizeSteps[xc + 2]));
            // The field names do not follow the row order: label5 carries the 4th size and label4
            // the 5th.
            label5.setText("6/" + Integer.toString(sizeSteps[xc + 3]));
            label4.setText("6/" + Integer.toString(sizeSteps[xc + 4]));
            label6.setText("6/" + Integer.toString(sizeSteps[xc + 5]));
            label7.setText("6/" + Integer.toString(sizeSteps[xc + 6]));

            letterRow1.setText(contrastSteps[xc]);
            letterRow2.setText(contrastSteps[xc + 1]);
            letterRow3.setText(contrastSteps[xc + 2]);
            letterRow4.setText(contrastSteps[xc + 3]);
            letterRow5.setText(contrastSteps[xc + 4]);
            letterRow6.setText(contrastSteps[xc + 5]);
            letterRow7.setText(contrastSteps[xc + 6]);

        } else if (duohzCategory.equals(category)) {
            titleText.setText("DuoHz");
            subtitleText.setText(alphabet);
            valueText.setText("6/" + Integer.toString(sizeLevel));
            unitText.setText(Integer.toString(distanceFeet) + " Feet");
            updateTypeface();

            int drawableId = getResources().getIdentifier("duohz", "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable has that name, and the image is then left
            // as it was.
            if (drawableId != 0) imageView.setImageResource(drawableId);
            duohzLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize * sizeLevel / 60);
            duohzLeftText.setText(generateLetterRow(1));
            duohzRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize * sizeLevel / 60);
            duohzRightText.setText(generateLetterRow(1));
        }

        // a fixed sequence of digit keys opens the configuration check screen
        sequenceCount += 1;
        // By answerCount, steps 1-8 expect 2,6,3,3,1,8,6,5. Key 0 also sets answerCount to 1, and
        // keys that leave answerCount alone repeat the last digit. A mismatch resets the count to
        // 0, and that key is not taken as a new first step.
        if (!unlocked) {
            if ((sequenceCount == 1 && answerCount == 2) || (sequenceCount == 2 && answerCount == 6) || (sequenceCount == 3 && answerCount == 3) || (sequenceCount == 4 && answerCount == 3) || (sequenceCount == 5 && answerCount == 1) || (sequenceCount == 6 && answerCount == 8) || (sequenceCount == 7 && answerCount == 6) || (sequenceCount == 8 && answerCount == 5)) {
                if (sequenceCount == 8) unlocked = true;
            } else sequenceCount = 0;
        }
        // Runs at the eighth step. previousMode is saved first so updateVisibility hides the
        // screen that was showing.
        if (unlocked && sequenceCount == 8) {
            previousMode = displayMode;
            displayMode = "Check";
            category = "Check";
            updateVisibility();
            // Uses the same check-digit test as onCreate, showing "India" when 8+9 equals 10+11
            // and "China" otherwise. The value and unit texts show digits 14-15 and 12-13.
            if (Integer.parseInt(configDigits.substring(8, 9)) + Integer.parseInt(configDigits.substring(9, 10)) == Integer.parseInt(configDigits.substring(10, 11)) + Integer.parseInt(configDigits.substring(11, 12)))
                titleText.setText("India");
            else
                titleText.setText("China");

            subtitleText.setText(currentScreenStateMssg);
            valueText.setText(configDigits.substring(14, 16));
            unitText.setText(configDigits.substring(12, 14));
            updateTypeface();
            duohzLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize * sizeLevel / 60);
            duohzLeftText.setText("A B C D");
            duohzRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize * sizeLevel / 60);
            duohzRightText.setText("E F G H");
        }
        if (unlocked) {
            // Steps 9-11 record digits. At step 12 the four digits must sum to
            // currentScreenStateMssg parsed as a number. On success the check digits become
            // 2,4,5,1, which satisfy 2+4 = 5+1, and are saved. Later steps change nothing.
            if (sequenceCount == 9) sumPart1 = answerCount;
            else if (sequenceCount == 10) sumPart2 = answerCount;
            else if (sequenceCount == 11) sumPart3 = answerCount;
            else if (sequenceCount == 12) {
                if (sumPart1 + sumPart2 + sumPart3 + answerCount == Integer.parseInt(currentScreenStateMssg)) {
                    configDigits = configDigits.substring(0, 8) + Integer.toString(2) + Integer.toString(4) + Integer.toString(5) + Integer.toString(1) + configDigits.substring(12, 16);
                    saveConfig();
                    titleText.setText("India");
                }
            }
        }
    }

    /**
     * Turns a key into field changes and then, unless a case returns early, one refreshDisplay
     * call. It returns true for every key without calling super.onKeyDown, so no key, Back
     * included, reaches the default Activity handling. An early return marks a key with no effect
     * in the current state and also skips the refresh and the digit-sequence step.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        int idx;

        // numeric keypad digits act like the top-row digits
        if (keyCode >= 144 && keyCode <= 153) {
            // Numpad keycodes 144-153 shift down by 137 onto KEYCODE_0..KEYCODE_9, e.g. numpad 5
            // (149) becomes 12, KEYCODE_5, so both keypads share the cases below.
            idx = keyCode - 137;
        } else {
            idx = keyCode;
        }

        switch (idx) {

            case KeyEvent.KEYCODE_BACK:

                if (screenState.equals("eyeAilmentsSelection")) {
                    // Going back from an ailment's images restores the list selection to that
                    // ailment. imageCount imageRanges[1] = 11 is the last ailment index.
                    selectionIndex = Arrays.asList(eyeAilments).indexOf(category);
                    imageCount = imageRanges[1];
                    category = menuItems[13];
                    screenState = "ImageMode";
                } else {
                    // On the main menu, Back does nothing. Elsewhere it returns to the menu with
                    // the cursor on the entry that was open, e.g. 8 from the SNELLEN chart; Check
                    // and screen-size setup use 0.
                    if (category.equals(mainMenu)) return true;
                    selectionIndex = category != "Check" && displayMode != "screenSizeSet"
                            ? Arrays.asList(menuItems).indexOf(category) : 0;
                    previousMode = displayMode;
                    imageCount = 37;
                    displayMode = "Image";
                    category = mainMenu;
                    screenState = "Menu";
                }

                break;

            case KeyEvent.KEYCODE_MENU:
                showPasswordDialog();
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:

                // Main-menu rows are 6 wide up to index 29, then 5, then 4. So UP from 31 goes to
                // 26 and from 35 to 31, DOWN from 26 goes to 31, and UP does nothing in the top
                // row 0-5.
                if (category.equals(mainMenu)) {
                    if (selectionIndex > 33) selectionIndex = selectionIndex - 4;
                    else if (selectionIndex > 29) selectionIndex = selectionIndex - 5;
                    else if (selectionIndex > 5) selectionIndex = selectionIndex - 6;
                    else return true;
                } else if (category == "screenSizeSet") {
                    // UP enlarges the screen-size setting, up to 57.
                    if (screenSizeCm <= 56) screenSizeCm += 1;
                    else return true;
                } else if (category == "eyediseasesselection" || category == "distance" || category == "language" || category == "mirror" || category == "ssaver") {
                    if (selectionIndex > 0) selectionIndex = selectionIndex - 1;
                    else return true;
                } else if (displayMode == "simpleSnellen" || displayMode == "duoHz" || displayMode == "CROWNING") {
                    // UP picks the next larger letter, e.g. 6/36 to 6/60; at 6/60 it does nothing.
                    int sizeIndex = Arrays.asList(sizeSteps).indexOf(sizeLevel);
                    if (sizeIndex == 0) return true;
                    sizeLevel = sizeSteps[sizeIndex - 1];
                } else return true;

                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                if (category.equals(mainMenu)) {
                    if (selectionIndex < 25) selectionIndex = selectionIndex + 6;
                    else if (selectionIndex < 29) selectionIndex = selectionIndex + 5;
                    else if (selectionIndex < 34) selectionIndex = selectionIndex + 4;
                    else return true;
                } else if (category == "screenSizeSet") {
                    if (screenSizeCm >= 18) screenSizeCm -= 1;
                    else return true;
                } else if (category == "eyediseasesselection" || category == "distance" || category == "language" || category == "mirror" || category == "ssaver") {
                    // Lists move down one entry while below imageCount, e.g. the distance list
                    // stops at 14.
                    if (selectionIndex < imageCount) selectionIndex = selectionIndex + 1;
                    else return true;
                } else if (displayMode == "simpleSnellen" || displayMode == "duoHz" || displayMode == "CROWNING") {
                    int sizeIndex = Arrays.asList(sizeSteps).indexOf(sizeLevel);
                    if (sizeIndex == sizeSteps.length - 1) return true;
                    sizeLevel = sizeSteps[sizeIndex + 1];
                } else return true;

                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:

                // In image mode, LEFT moves back one row of 6 in the eye-disease grid, one column
                // of 5 in the distance and language lists, and one image elsewhere.
                if (displayMode.equals("Image")) {
                    if (category == "eyediseasesselection") {
                        if (selectionIndex > 5) selectionIndex = selectionIndex - 6;
                        else return true;
                    } else if (category == "distance" || category == "language") {
                        if (selectionIndex > 4) selectionIndex = selectionIndex - 5;
                        else return true;
                    } else {
                        if (selectionIndex > 0) selectionIndex = selectionIndex - 1;
                        else return true;
                    }
                } else if (displayMode == "simpleSnellen" || category == snellenCategory || displayMode == "duoHz") {
                    // LEFT and RIGHT cycle the alphabet along menuKeys. An alphabet not in
                    // menuKeys, such as DOTS, gives -1, so LEFT stops and RIGHT jumps to
                    // menuKeys[0].
                    int alphabetIndex = Arrays.asList(menuKeys).indexOf(alphabet);
                    if (alphabetIndex <= 0) return true;
                    alphabet = menuKeys[alphabetIndex - 1];
                } else return true;

                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (displayMode.equals("Image")) {
                    // Column jumps stay inside each list: distance moves by 5 while below 10
                    // (reaching at most 14), language while below 5 (at most 9), and eye diseases
                    // by 6 while below 6 (at most 11).
                    if (category == "distance") {
                        if (selectionIndex < 10) selectionIndex = selectionIndex + 5;
                        else return true;
                    } else if (category == "language") {
                        if (selectionIndex < 5) selectionIndex = selectionIndex + 5;
                        else return true;
                    } else if (category == "eyediseasesselection") {
                        if (selectionIndex < 6) selectionIndex = selectionIndex + 6;
                        else return true;
                    } else {
                        if (selectionIndex < imageCount) selectionIndex = selectionIndex + 1;
                        else return true;
                    }
                } else if (displayMode == "simpleSnellen" || category == snellenCategory || displayMode == "duoHz") {
                    int alphabetIndex = Arrays.asList(menuKeys).indexOf(alphabet);
                    if (alphabetIndex == menuKeys.length - 1) return true;
                    alphabet = menuKeys[alphabetIndex + 1];
                } else return true;

                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:

                if (category.equals(mainMenu)) {
                    // Items from index 12 on are image categories. Their last image index comes
                    // from imageRanges at position minus 12, for example "toonimages" ->
                    // imageRanges[0].
                    if (selectionIndex > 11) {
                        String selected = menuItems[selectionIndex];
                        if (selected.equals("about")) {
                            showPasswordDialog();
                            return true;
                        }
                        imageCount = imageRanges[selectionIndex - 12];
                        category = selected;
                        screenState = "imageMode";
                        // verner opens at image 50 of its range 0..100; every other category opens
                        // at image 0.
                        selectionIndex = selected == "verner" ? 50 : 0;
                    } else if (selectionIndex == 9) {
                        // "contrast" stays in Image mode showing drawable contrast0, and
                        // imageCount 0 keeps the cursor on it.
                        imageCount = 0;
                        category = menuItems[selectionIndex];
                        screenState = "contrastMode";
                        selectionIndex = 0;
                    } else if (selectionIndex < 8) {
                        alphabet = menuKeys[selectionIndex];
                        previousMode = displayMode;
                        displayMode = "simpleSnellen";
                        category = menuItems[selectionIndex];
                        screenState = "simpleSnellen";
                    } else if (selectionIndex == 8) {
                        previousMode = displayMode;
                        displayMode = "logChart";
                        category = menuItems[selectionIndex];
                        screenState = "logChart";
                    } else if (selectionIndex == 10) {
                        previousMode = displayMode;
                        displayMode = "duoHz";
                        category = menuItems[selectionIndex];
                        screenState = "duoHz";
                    } else if (selectionIndex == 11) {
                        previousMode = displayMode;
                        displayMode = "CROWNING";
                        category = menuItems[selectionIndex];
                        screenState = "CROWNING";
                        alphabet = "DOTS";
                    } else return true;
                } else if (category.equals("eyediseasesselection")) {
                    // Opens the chosen ailment's images; Back later puts the list cursor back on
                    // that ailment.
                    imageCount = ailmentRanges[selectionIndex];
                    category = eyeAilments[selectionIndex];
                    selectionIndex = 0;
                    screenState = "eyeAilmentsSelection";
                } else if (!displayMode.equals("simpleSnellen") && !displayMode.equals("simpleSnellenSingle")
                        && !category.equals(snellenCategory) && displayMode != "duoHz" && displayMode != "CROWNING") {
                    // Each settings list writes its value into its digits of configDigits and
                    // saves at once. The list then opens a chart to show the effect; ssaver opens
                    // the main menu instead.
                    if (category.equals("mirror")) {
                        if (selectionIndex == 0) mirrorFlag = 0;
                        else mirrorFlag = 1;
                        configDigits = configDigits.substring(0, 2) + Integer.toString(mirrorFlag) + configDigits.substring(3, 16);
                        saveConfig();
                        alphabet = menuKeys[0];
                        previousMode = displayMode;
                        displayMode = "simpleSnellen";
                        category = menuItems[0];
                        screenState = "simpleSnellen";
                    } else if (category.equals("screenSizeSet")) {
                        computePixelSize(distanceFeet);
                        configDigits = configDigits.substring(0, 14) + zeroPad(screenSizeCm, 2);
                        saveConfig();
                        alphabet = menuKeys[0];
                        previousMode = displayMode;
                        displayMode = "simpleSnellen";
                        category = menuItems[0];
                        screenState = "simpleSnellen";
                    } else if (category.equals("distance")) {
                        // List position maps to feet, from 0 → 6 feet to 14 → 20 feet, stored as
                        // two digits such as "09".
                        distanceFeet = selectionIndex + 6;
                        computePixelSize(distanceFeet);
                        configDigits = zeroPad(distanceFeet, 2) + configDigits.substring(2, 16);
                        saveConfig();
                        alphabet = menuKeys[0];
                        previousMode = displayMode;
                        displayMode = "simpleSnellen";
                        category = menuItems[0];
                        screenState = "simpleSnellen";
                    } else if (category.equals("language")) {
                        // The chosen language fills the LANG slot, is stored as digits 3-4, and
                        // opens the chart in that alphabet under category "LANG".
                        menuKeys[6] = languageCodes[selectionIndex];
                        configDigits = configDigits.substring(0, 3) + zeroPad(selectionIndex, 2) + configDigits.substring(5, 16);
                        saveConfig();
                        alphabet = menuKeys[6];
                        previousMode = displayMode;
                        displayMode = "simpleSnellen";
                        category = menuItems[6];
                        screenState = "simpleSnellen";
                    } else if (category.equals("ssaver")) {
                        // The new timeout takes effect when refreshDisplay reposts idleRunnable at
                        // the end of this call.
                        idleTimeoutMs = timeoutMinutes[selectionIndex] * 60000;
                        configDigits = configDigits.substring(0, 5) + zeroPad(timeoutMinutes[selectionIndex], 3) + configDigits.substring(8, 16);
                        saveConfig();
                        selectionIndex = Arrays.asList(menuItems).indexOf(category);
                        resetScreenState();
                    } else return true;
                }

                break;

            case KeyEvent.KEYCODE_VOLUME_UP:

                // Volume keys act only on the log chart, the single-letter chart and CROWNING. UP
                // raises contrast in both schemes, with CON+ toward black on white and CON- toward
                // white on black, and stops at the extreme palette colour.
                if (displayMode != "logChart" && displayMode != "simpleSnellen" && category != "CROWNING") return true;
                if (invertFlag == 0 && foregroundColor != colorPalette[0] || invertFlag == 1 && foregroundColor != colorPalette[8]) {
                    if (invertFlag == 0) applyContrast("CON+");
                    else applyContrast("CON-");
                } else return true;

                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (displayMode != "logChart" && displayMode != "simpleSnellen" && category != "CROWNING") return true;
                if (invertFlag == 0 && foregroundColor != colorPalette[8] || invertFlag == 1 && foregroundColor != colorPalette[0]) {
                    if (invertFlag == 0) applyContrast("CON-");
                    else applyContrast("CON+");
                } else return true;

                break;

            case KeyEvent.KEYCODE_F3:
                if (displayMode != "logChart" && displayMode != "simpleSnellen" && category != "CROWNING") return true;
                applyContrast("invert");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
            case KeyEvent.KEYCODE_GRAVE:
                showPasswordDialog();
                return true;
            case KeyEvent.KEYCODE_DEL:
                // DEL cycles themes on the same screens as the volume keys, plus DuoHz.
                if (displayMode != "logChart" && displayMode != "simpleSnellen" && displayMode != "duoHz" && category != "CROWNING") return true;
                cycleTheme();
                break;

            case KeyEvent.KEYCODE_0:
                // Key 0 toggles Single and Multiple, and counts as digit 1 for the hidden
                // sequence.
                answerCount = 1;
                optotypeMode = "Single".equals(optotypeMode) ? "Multiple" : "Single";
                break;

            case KeyEvent.KEYCODE_1:
                // Digits 1-5 jump straight to the single-letter chart: 1 ENGLISH, 2 TUMBE, 3 LANC,
                // 4 HINDI, and 5 DOTS under category CROWNING; 6 opens DuoHz. Each key also
                // records its digit in answerCount.
                answerCount = 1;
                alphabet = menuKeys[0];
                previousMode = displayMode;
                displayMode = "simpleSnellen";
                category = menuItems[0];
                screenState = "simpleSnellen";
                break;

            case KeyEvent.KEYCODE_2:
                answerCount = 2;
                alphabet = menuKeys[2];
                previousMode = displayMode;
                displayMode = "simpleSnellen";
                category = menuItems[2];
                screenState = "simpleSnellen";
                break;

            case KeyEvent.KEYCODE_3:
                answerCount = 3;
                alphabet = menuKeys[1];
                previousMode = displayMode;
                displayMode = "simpleSnellen";
                category = menuItems[1];
                screenState = "simpleSnellen";
                break;

            case KeyEvent.KEYCODE_4:
                answerCount = 4;
                alphabet = menuKeys[5];
                previousMode = displayMode;
                displayMode = "simpleSnellen";
                category = menuItems[5];
                screenState = "simpleSnellen";
                break;

            case KeyEvent.KEYCODE_5:
                answerCount = 5;
                alphabet = "DOTS";
                previousMode = displayMode;
                displayMode = "simpleSnellen";
                category = menuItems[11];
                screenState = "simpleSnellen";
                break;

            case KeyEvent.KEYCODE_6:
                answerCount = 6;
                previousMode = displayMode;
                displayMode = "duoHz";
                category = menuItems[10];
                screenState = "duoHz";
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // Media previous opens the distance list (imageRanges[22] = 14, menuItems[34]) and
                // media next opens the mirror list (imageRanges[24] = 1, menuItems[36]); the two
                // indices stay 12 apart to match.
                previousMode = displayMode;
                displayMode = "Image";
                imageCount = imageRanges[22];
                category = menuItems[34];
                screenState = "imageMode";
                selectionIndex = 0;
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                previousMode = displayMode;
                displayMode = "Image";
                imageCount = imageRanges[24];
                category = menuItems[36];
                screenState = "imageMode";
                selectionIndex = 0;
                break;

            case KeyEvent.KEYCODE_7:
                // Digits 7-9 open the eye-disease, cl and wallpaper images, each with imageRanges
                // at its menuItems position minus 12.
                answerCount = 7;
                previousMode = displayMode;
                displayMode = "Image";
                imageCount = imageRanges[1];
                category = menuItems[13];
                screenState = "imageMode";
                selectionIndex = 0;
                break;
            case KeyEvent.KEYCODE_8:
                answerCount = 8;
                previousMode = displayMode;
                displayMode = "Image";
                imageCount = imageRanges[2];
                category = menuItems[14];
                screenState = "imageMode";
                selectionIndex = 0;
                break;

            case KeyEvent.KEYCODE_9:
                answerCount = 9;
                previousMode = displayMode;
                displayMode = "Image";
                imageCount = imageRanges[3];
                category = menuItems[15];
                screenState = "imageMode";
                selectionIndex = 0;
                break;

            default:
                // Unknown keys are logged and consumed without a refresh.
                Log.d("RemoteKey", "Unhandled keyCode: " + idx);
                return true;
        }

        refreshDisplay();
        return true;
    }

}
