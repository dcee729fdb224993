/*
 * Runs the app-lock pattern screen in three flows picked by intent extras: first-time setup,
 * editing an existing pattern, and resetting it through the stored security question. Gesture
 * callbacks on three pattern views move the user from step to step by switching view visibility
 * and setting the boolean flags. The shared click listener reads those flags to decide what the
 * back, cancel/reset and next buttons do. submitAnswer saves the pattern, question and answer as
 * BatteryDatabase strings, while reset mode saves only the pattern on the last next press.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appslock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.rey.material.widget.FrameLayout;
import com.safedk.android.utils.Logger;

import toast.ToastFactory;

import app.util.AppUtils;
import app.util.FontManager;

import ads.BaseAdActivity;

import app.bellafen.BatteryDatabase;

import app.lock.ui.SecurityQuestionAdapter;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.PatternsUnlockView;

public class ActivitySetPassword
        extends BaseAdActivity {

    public FrameLayout backButton, cancelResetButton, nextButton;
    private LinearLayout contentLayout;
    public PatternsUnlockView oldPatternView, newPatternView, confirmPatternView;
    public EditText answerInput;
    public AppCompatSpinner questionSpinner;
    /**
     * cancelExits makes the cancel button close the screen, and is cleared once a new pattern is
     * saved so the button restarts the flow instead. patternConfirmed means the retyped pattern
     * matched. questionStep means the setup or edit flow is on the question step.
     * oldPatternVerified means the edit flow passed the old-pattern check.
     */
    public boolean
            cancelExits = true,
            patternConfirmed = false,
            questionStep = false,
            resetMode = false,
            editMode = false,
            oldPatternVerified = false;

    public TextView titleText, noticeText, cancelResetText, nextText;

    private LinearLayout securityQuestionLayout;

    /**
     * In edit mode pattern first holds the stored pattern for checking, then the newly drawn
     * pattern as a joined string. retypedPattern holds the confirmation drawing.
     */
    private String pattern, retypedPattern;

    private BatteryDatabase prefs;

    private FontManager textHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apps_lock_set_password);



        // With no extras both modes stay false, which gives the first-time setup flow.
        Bundle extras = getIntent().getExtras();

        if(extras != null){
            resetMode = extras.getBoolean("FLAG_RESET_PASSWORD", false);
            editMode = extras.getBoolean("FLAG_EDIT_PASSWORD", false);
        }

        prefs = new BatteryDatabase(this);
        textHelper = new FontManager(this);

        // initViews must run after the mode flags are read, because it branches on them. It must
        // also run before styleTextViews, which styles the fields it assigns.
        initViews();
        applyWindowStyle();
        styleTextViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    private void styleTextViews(){
        TextView tvTitle = findViewById(R.id.tv_title);
        textHelper.applyProductSansBold(tvTitle);

        textHelper.applyProductSansRegular(titleText);

        textHelper.applyProductSansBold(cancelResetText);

        textHelper.applyProductSansBold(nextText);

        textHelper.applyProductSansRegular(noticeText);

        textHelper.applyProductSansRegular(answerInput);
    }

    private void initViews(){

        backButton = findViewById(R.id.btn_back);
        cancelResetButton = findViewById(R.id.btn_cancel_reset);
        nextButton = findViewById(R.id.btn_next);
        contentLayout = findViewById(R.id.view_content);
        answerInput = findViewById(R.id.edt_answer);
        oldPatternView = findViewById(R.id.lv_old_pass);
        newPatternView = findViewById(R.id.lv_new_pass);
        confirmPatternView = findViewById(R.id.lv_new_pass_again);
        questionSpinner = findViewById(R.id.spinner_question);
        titleText = findViewById(R.id.tv_create_new);
        noticeText = findViewById(R.id.tv_create_notice);
        securityQuestionLayout =  findViewById(R.id.ll_security_question);
        // The question layout starts hidden. It is shown only by reset mode below, or after
        // confirmation in the setup flow.
        securityQuestionLayout.setVisibility(View.GONE);
        cancelResetText = findViewById(R.id.tv_cancel_reset);
        nextText = findViewById(R.id.tv_next);

        backButton.setOnClickListener(clickListener);
        cancelResetButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        // Reset mode opens on the question step. Next is highlighted because, with
        // patternConfirmed false, pressing it calls submitAnswer.
        if(resetMode){
            oldPatternView.setVisibility(View.GONE);
            newPatternView.setVisibility(View.GONE);
            confirmPatternView.setVisibility(View.GONE);
            securityQuestionLayout.setVisibility(View.VISIBLE);

            titleText.setText(R.string.reset_password);
            noticeText.setText(R.string.please_select_and_answer_your_security_questions);

            nextButton.setSelected(true);
            nextText.setTextColor(getResources().getColor(R.color.color_text_item));
        }

        // Edit mode first asks for the old pattern. The stored value is loaded into pattern so
        // onPatternComplete can compare against it.
        if(editMode){
            oldPatternView.setVisibility(View.VISIBLE);
            newPatternView.setVisibility(View.GONE);
            confirmPatternView.setVisibility(View.GONE);
            securityQuestionLayout.setVisibility(View.GONE);

            pattern = prefs.getString("KEY_APP_LOCK_PASSWORD");

            titleText.setText(R.string.new_enter_old_password);
            noticeText.setVisibility(View.INVISIBLE);
        }

        oldPatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternChanged(int[] pattern) {
                // The prompt changes only when the first dot is touched, not on every extra dot.
                if (pattern.length == 1)
                    titleText.setText(R.string.release_when_done);
            }

            @Override
            public void onPatternComplete(int[] pattern) {
                String patternString = AppUtils.joinInts(pattern);

                // The drawn dots are joined by AppUtils.joinInts and compared as strings with the
                // stored value. On a match pattern is emptied, so newPatternView's callback can
                // fill it again.
                if (ActivitySetPassword.this.pattern.equals(patternString)) {
                    ActivitySetPassword.this.pattern = "";
                    oldPatternVerified = true;
                    oldPatternView.setDisplayState(true, false, true, 0);
                } else {
                    oldPatternView.setDisplayState(true, true, true, 0);
                    titleText.setText(R.string.patterns_do_not_match);
                }
            }

            @Override
            public void onPatternCleared() {
                // The switch to drawing a new pattern happens when the checked drawing is cleared,
                // not when it is completed. A failed check only restores the prompt so the user
                // can retry.
                if (oldPatternVerified) {
                    oldPatternView.setVisibility(View.GONE);
                    newPatternView.setVisibility(View.VISIBLE);

                    titleText.setText(R.string.draw_a_new_unlock_pattern);
                    noticeText.setVisibility(View.VISIBLE);
                }
                else
                    titleText.setText(R.string.new_enter_old_password);
            }
        });

        newPatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternChanged(int[] pattern) {
                if (pattern.length == 1)
                    titleText.setText(R.string.release_when_done);
            }

            @Override
            public void onPatternComplete(int[] patterns) {
                // Drawings of fewer than 3 dots are rejected. A 2-dot drawing, for example, leaves
                // pattern unchanged and shows the hint.
                if (patterns.length < 3) {
                    newPatternView.setDisplayState(false, false, false, 0);
                    titleText.setText(R.string.please_connect_at_least_3dots);

                    return;
                }

                pattern = AppUtils.joinInts(patterns);

                if (pattern != null) {
                    newPatternView.setDisplayState(true, false, true, 0);
                    titleText.setText(R.string.pattern_saved);
                    // Once a pattern is stored, the cancel button is relabelled reset, and the
                    // click listener then calls resetSetup instead of finishing.
                    cancelExits = false;
                    cancelResetText.setText(R.string.reset);
                }
            }

            @Override
            public void onPatternCleared() {
                // Clearing the accepted drawing moves on to the confirmation view.
                titleText.setText(R.string.draw_the_pattern_again_to_confirm);
                newPatternView.setVisibility(View.GONE);
                confirmPatternView.setVisibility(View.VISIBLE);
            }
        });

        confirmPatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternChanged(int[] pattern) {
                if (pattern.length == 1)
                    titleText.setText(R.string.release_when_done);
            }

            @Override
            public void onPatternComplete(int[] patterns) {
                retypedPattern = AppUtils.joinInts(patterns);

                // On a match, next is enabled and patternConfirmed is set. On a mismatch
                // patternConfirmed stays false, so next does nothing yet in the setup flow.
                if (pattern.equals(retypedPattern)) {
                    nextButton.setSelected(true);
                    nextText.setTextColor(getResources().getColor(R.color.color_text_item));
                    titleText.setText(R.string.your_unlock_pattern_has_been_set_as_below);
                    confirmPatternView.setDisplayState(true, false, false, 0);
                    patternConfirmed = true;
                } else {
                    confirmPatternView.setDisplayState(true, true, true, 0);
                    titleText.setText(R.string.patterns_do_not_match);
                }
            }

            @Override
            public void onPatternCleared() {

            }
        });

        findViewById(R.id.view_spinner_dropdown).setOnClickListener(clickListener);

        // Questions come from a string array resource. The selected item's text is what gets
        // stored and later compared, so the stored question is its text, not its position.
        SecurityQuestionAdapter adapter = new SecurityQuestionAdapter(getApplicationContext(), getResources().getStringArray(R.array.question_arrays));

        questionSpinner.setAdapter(adapter);

        // Pressing done on the keyboard acts like next on the question step. Returning false lets
        // the keyboard still handle the action.
        answerInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));


        // Sets the layout direction for the starting orientation. onConfigurationChanged repeats
        // this when the orientation changes.
        updateOrientation();
    }

    private void applyWindowStyle(){
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));

        setImmersiveMode(false);

        lockOrientationForScreenSize();
    }

    private void updateOrientation() {
        int orientation = getResources().getConfiguration().orientation;

        // Landscape places the content children side by side. Any other orientation stacks them.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {

            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitAnswer();
        }
        // The action is never reported as consumed
        return false;
    }

    private void submitAnswer() {
        // An empty answer blocks both checking and saving, and nothing else is touched.
        if (answerInput.getText().toString().isEmpty()) {
            ToastFactory
                    .show(
                            ToastFactory
                                    .with(this)
                                    .text(R.string.answer_is_not_empty)
                                    .actionLabel(R.string.close)
                                    .actionLabelTypeface(textHelper.getTypeface())
                                    .textTypeface(textHelper.getTypeface())
                                    .actionColor(Color.parseColor("#FF8A80"))
                                    .duration(ToastFactory.Duration.LENGTH_SHORT)
                    );

            return;
        }

        if (resetMode) {
            // Both the selected question text and the typed answer must equal the stored strings
            // exactly. String.equals is case-sensitive, so "Blue" does not match "blue".
            boolean secQuestionMatch = prefs.getString("KEY_APP_LOCK_QUESTION").equals(questionSpinner.getSelectedItem().toString());
            boolean answerMatch = prefs.getString("KEY_APP_LOCK_ANSWER").equals(answerInput.getText().toString());

            // After a correct answer the user draws a new pattern. Next stays deselected until the
            // confirmation callback sets patternConfirmed.
            if (secQuestionMatch && answerMatch) {
                securityQuestionLayout.setVisibility(View.GONE);
                newPatternView.setVisibility(View.VISIBLE);
                confirmPatternView.setVisibility(View.GONE);

                titleText.setText(R.string.draw_a_new_unlock_pattern);
                noticeText.setText(R.string.please_remember_this_unlock_pattern);

                nextButton.setSelected(false);
                nextText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
            } else {
                // Only the answer is cleared on a mismatch. The spinner selection is kept.
                answerInput.setText("");

                ToastFactory
                        .show(
                                ToastFactory.with(this)
                                    .text(R.string
                                        .question_or_answer_do_not_match)
                                    .actionLabel(R.string.close)
                                    .actionLabelTypeface(textHelper.getTypeface())
                                    .textTypeface(textHelper.getTypeface())
                                    .actionColor(Color.parseColor("#FF8A80"))
                                    .duration(ToastFactory.Duration.LENGTH_SHORT)
                        );
            }

            // Reset mode never saves in this method. The new pattern is saved by the next button
            // once patternConfirmed is set.
            return;
        }

        // In setup and edit flows, pattern still holds the confirmed new drawing here, because
        // only the question step followed it.
        prefs.saveString("KEY_APP_LOCK_PASSWORD", pattern);
        prefs.saveString("KEY_APP_LOCK_QUESTION", questionSpinner.getSelectedItem().toString());
        prefs.saveString("KEY_APP_LOCK_ANSWER", answerInput.getText().toString());

        // Only first-time setup turns on the lock-service flag and opens the apps-lock home
        // screen. Edit mode just closes.
        if(!editMode) {
            prefs.saveBoolean("KEY_APP_LOCK_SERVICE", true);

            startActivityLogged(this, new Intent(ActivitySetPassword.this, ActivityAppsLockHome.class));
        }

        finish();
    }

    /**
     * Called by the cancel/reset button when cancelExits is false. Reset mode returns to drawing a
     * new pattern and keeps the passed question check, so cancelExits stays false. Other flows go
     * back to the first setup step, restoring the cancel label, next text, answer and spinner
     * position.
     */
    public void resetSetup() {
        newPatternView.setDisplayState(false, false, false, 0);
        confirmPatternView.setDisplayState(false, false, false, 0);

        if (resetMode) {
            patternConfirmed = false;
            securityQuestionLayout.setVisibility(View.GONE);
            newPatternView.setVisibility(View.VISIBLE);
            confirmPatternView.setVisibility(View.GONE);

            titleText.setText(R.string.draw_a_new_unlock_pattern);
            noticeText.setText(R.string.please_remember_this_unlock_pattern);

            nextButton.setSelected(false);
            nextText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
        } else {
            // Restoring cancelExits makes the next cancel press close the screen again.
            cancelExits = true;
            patternConfirmed = false;
            questionStep = false;
            nextButton.setSelected(false);
            cancelResetText.setText(R.string.cancel);

            titleText.setText(R.string.draw_a_new_unlock_pattern);
            nextText.setText(R.string.confirm);
            newPatternView.setVisibility(View.VISIBLE);
            confirmPatternView.setVisibility(View.GONE);
            securityQuestionLayout.setVisibility(View.GONE);

            nextText.setTextColor(getResources().getColor(R.color.color_text_item_sub));

            answerInput.setText("");
            questionSpinner.setSelection(0);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.btn_cancel_reset:
                    // Whether cancel closes the screen depends on whether a new pattern has been
                    // saved yet.
                    if (cancelExits)
                        finish();
                    else
                        resetSetup();
                    break;

                case R.id.btn_next:
                    // In reset mode, next either saves the confirmed pattern and closes, or checks
                    // the security answer while the pattern is not yet confirmed.
                    if (resetMode) {
                        if (patternConfirmed) {
                            prefs.saveString("KEY_APP_LOCK_PASSWORD", pattern);

                            finish();
                        } else
                            submitAnswer();
                    } else if (patternConfirmed) {
                        // The setup and edit flows move to the question step. patternConfirmed is
                        // cleared so the next press falls through to the questionStep branch and
                        // submits.
                        questionStep = true;
                        patternConfirmed = false;
                        titleText.setText(R.string.set_a_security_question);
                        noticeText.setText(R.string.set_a_security_question_sub);
                        confirmPatternView.setVisibility(View.GONE);
                        securityQuestionLayout.setVisibility(View.VISIBLE);

                        nextText.setText(R.string.done);
                    } else if (questionStep)
                        submitAnswer();
                    break;
                case R.id.view_spinner_dropdown:
                    // The surrounding dropdown area opens the spinner, as if the spinner itself
                    // were tapped.
                    questionSpinner.performClick();
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    /**
     * Writes a log line and then starts the activity. A null intent is ignored, so nothing is
     * started.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
