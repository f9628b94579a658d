/*
 * Shows an alert dialog that edits a PianoEntity's name and middle note in place. The fields are
 * filled when the dialog is shown, and Confirm writes both values back into the same object the
 * caller passed in, then calls the registered ConfirmListener. Cancel changes nothing. A text
 * watcher keeps Confirm disabled while the name is empty, and for high-quality pianos the pitch
 * bar is locked so the middle note is written back unchanged.
 */
package com.renrarel.pianofy.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renrarel.pianofy.R;
import com.renrarel.pianofy.db.entity.PianoEntity;

public class EditPianoDialog extends DialogFragment {

    /**
     * The entity being edited; it is mutated directly, so the caller sees the new values through
     * its own reference once confirm() fires.
     */
    private PianoEntity selectedPiano;
    private ConfirmListener confirmListener;

    public EditPianoDialog(PianoEntity pianoEntity) {
        this.selectedPiano = pianoEntity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View inflaterView = inflater.inflate(R.layout.dialog_change_middle_note, null);
        EditText pianoName = inflaterView.findViewById(R.id.input_piano_name);
        SeekBar seekBar = inflaterView.findViewById(R.id.pitch_seekbar);
        TextView cannotChangeNotification = inflaterView.findViewById(R.id.cannot_change_notification);

        // The two branches differ only in the notice's visibility and the seek bar's enabled
        // state; the seek bar is still read on Confirm in both.
        if (selectedPiano.isHighQuality()){
            cannotChangeNotification.setVisibility(View.VISIBLE);

            seekBar.setEnabled(false);
        }
        else{
            cannotChangeNotification.setVisibility(View.GONE);
        }

        builder.setView(inflaterView).setTitle("Edit Piano").setIcon(R.drawable.baseline_settings_white_48)
                .setPositiveButton("Confirm", (dialog, id) -> {
                    selectedPiano.setPianoName(pianoName.getText().toString());
                    selectedPiano.setMiddleNote(seekBar.getProgress());

                    // setConfirmListener must have been called before the user confirms, because
                    // the listener is called here without any check.
                    this.confirmListener.confirm();
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                });

        AlertDialog alertDialog = builder.create();
        // Filling the fields here rather than at once means setText fires the text watcher after
        // the dialog's buttons exist, so Confirm starts enabled or disabled to match the stored
        // name.
        alertDialog.setOnShowListener(dialog -> {
            pianoName.setText(selectedPiano.getPianoName());
            seekBar.setProgress(selectedPiano.getMiddleNote());
        });

        pianoName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return alertDialog;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void confirm();
    }
}
