/*
 * Runnable for MainActivity's display modes. Mode 0 switches into idle mode with a random image
 * and posts itself again after five seconds, so it repeats while it stays posted on the handler;
 * any other mode resets the screen state and redraws once.
 */
package calibration;

import com.example.pressok.MainActivity;

import java.util.Random;

public final class IdleModeTask implements Runnable {

    private final int mode;

    private final MainActivity activity;

    public IdleModeTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Shows a random idle image and reschedules itself every five seconds
                MainActivity mainActivity = this.activity;
                // These fields are all set before refreshDisplay so the redraw sees the whole
                // idle-mode state, with the previous display mode saved first.
                mainActivity.imageCount = mainActivity.imageRanges[3];
                mainActivity.previousMode = mainActivity.displayMode;
                mainActivity.category = mainActivity.menuItems[15];
                mainActivity.displayMode = "Image";
                mainActivity.screenState = "IDLEMODE";
                // Picks from 0 to imageCount inclusive. imageCount must not be negative, or
                // nextInt throws.
                mainActivity.selectionIndex = new Random().nextInt(mainActivity.imageCount + 1);
                mainActivity.refreshDisplay();
                mainActivity.handler.postDelayed(this, 5000L);
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                // Every mode other than 0 leaves idle mode by resetting state and redrawing.
                mainActivity2.resetScreenState();
                mainActivity2.refreshDisplay();
                break;
        }
    }
}
