/*
 * Shows a dialog that back press and outside touches cannot cancel, where the user picks an entry
 * of R.array.confirm_questions on a WheelView and types text into an EditText. Save stores the
 * text and the picked position in SettingsStore and closes the dialog, while Cancel only closes
 * it. Each dismissal then clears FIRST_UNLOCK_QUESTION in BasedPreferences. When the fragment was
 * created with flag 1, dismissal also calls back into the host activity. onDismiss reads prefs and
 * activity, which are set only in onCreateDialog.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivity;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.WheelView;

import java.util.Arrays;

public class ConfirmQuestionDialogFragment extends DialogFragment {

    private SettingsStore questionStore;
    private BasedPreferences prefs;

    /**
     * Read from the arguments in onCreate and 0 when absent; only the value 1 makes onDismiss call
     * back into the host activity.
     */
    private int flag;
    private Activity activity;
    /**
     * Position written by Save; it starts from the stored position and is then overwritten by
     * whatever index the wheel reports in onSelected.
     */
    private int selectedIndex;

    public ConfirmQuestionDialogFragment() {
    }

    /**
     * The flag goes into the arguments bundle rather than a field, so it is restored when the
     * framework recreates the fragment through the empty constructor.
     */
    public static ConfirmQuestionDialogFragment newInstance(int flag) {
        ConfirmQuestionDialogFragment fragment = new ConfirmQuestionDialogFragment();
        Bundle args = new Bundle();
        args.putInt("QUESTION_DIALOG_FLAG", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getArguments().getInt("QUESTION_DIALOG_FLAG", 0);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        questionStore = new SettingsStore(LockerApplication.getInstance());
        prefs = new BasedPreferences(LockerApplication.getInstance());
        activity = getActivity();
        String[] data = getResources().getStringArray(R.array.confirm_questions);
        selectedIndex = questionStore.getUnlockPosition();
        // A stored position of 0 is read as 1, so the wheel below is set to index 0, its first
        // entry; a stored 3 selects index 2.
        if (selectedIndex == 0) {
            selectedIndex = 1;
        }
        View container = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        final EditText edit = (EditText) container.findViewById(R.id.ed_q);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.length() == 0) {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        WheelView view = (WheelView) container.findViewById(R.id.wheel_view_wv);
        view.setOffset(1);
        view.setItems(Arrays.asList(data));
        view.setSeletion(selectedIndex - 1);
        view.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                ConfirmQuestionDialogFragment.this.selectedIndex = selectedIndex;
            }

        });
        ((Button) container.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((Button) container.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so text made of spaces
                // is saved; on empty text a toast is shown and the dialog stays open.
                if (!TextUtils.isEmpty(text)) {
                    questionStore.setUnlockQuestion(text);
                    questionStore.setUnlockPosition(selectedIndex);
                    dismiss();
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.settings_question_emplty_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Dialog dialog = new AlertDialog.Builder(activity)
                .setView(container)
                .create();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on Cancel as well as Save, so the preference is cleared even when nothing was
        // stored.
        prefs.setBoolean("FIRST_UNLOCK_QUESTION", false);
        // The host types are tested in order and at most one branch runs; any other host, or a
        // null activity, gets no callback.
        if(flag == 1 && activity != null) {
            if(activity instanceof PasswordSettingActivity) {
                ((PasswordSettingActivity) activity).setupToolbar();
            } else if(activity instanceof MainActivity) {
                ((MainActivity) activity).onQuestionDialogDismissed();
            } else if(activity instanceof BaseLockActivity) {
                ((BaseLockActivity) activity).saveUnlockState();
                ((BaseLockActivity) activity).finishWithResult();
            }
        }
    }
}
