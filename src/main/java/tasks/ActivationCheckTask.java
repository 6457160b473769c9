package tasks;

import com.example.pressok.OnlineActivationActivity;

import calibration.ActivationResultTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 1 asks the activation server whether the code is valid for the installation key, then
 * hands the answer to ActivationResultTask on the UI thread. No answer, or one that
 * cannot be read, counts as a refusal.
 */
public final class ActivationCheckTask implements Runnable {

    private final OnlineActivationActivity activity;
    private final String key;
    private final String code;
    private final int mode;

    public ActivationCheckTask(OnlineActivationActivity activity, String key, String code, int mode) {
        this.activity = activity;
        this.key = key;
        this.code = code;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                boolean valid;
                String message;
                try {
                    JSONObject reply = new JSONObject(ActivationTask.ask(activity, "activate", "key", key, "code", code));
                    valid = reply.getBoolean("valid");
                    message = reply.optString("message");
                } catch (JSONException e) {
                    valid = false;
                    message = "The activation server's answer could not be read. Please try again.";
                } catch (Exception e) {
                    valid = false;
                    message = "The activation server could not be reached. Please try again.";
                }
                activity.runOnUiThread(new ActivationResultTask(activity, valid, code, message));
                return;
            default:
                return;
        }
    }
}
