package com.example.pressok;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import calibration.ActivationSubmitListener;
import calibration.InstallationIdentity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks for the activation code of an install that is not activated yet. The check runs on
 * executor; ActivationResultTask brings its result back.
 */
public class OnlineActivationActivity extends Activity {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public EditText codeInput;
    public TextView errorText;
    private Button activateButton;
    private ProgressBar loading;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_activation);
        codeInput = findViewById(R.id.codeInput);
        errorText = findViewById(R.id.errorText);
        activateButton = findViewById(R.id.activateButton);
        loading = findViewById(R.id.loading);
        activateButton.setOnClickListener(new ActivationSubmitListener(this, InstallationIdentity.getInstallationKey(this)));
    }

    /**
     * Shows the indicator while a check runs, and keeps the button from sending a second one.
     */
    public final void setLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        activateButton.setEnabled(!isLoading);
    }
}
