/*
 * Checks what the user typed into an autocomplete field and hands the result to a subclass.
 * performCorrection keeps the text before the first colon and asks the shared backend input mapper
 * to format it. It then either passes the formatted text straight to handleInput or first shows a
 * dialog proposing it. Subclasses assign context and autoCompleteTextView before calling
 * performCorrection, and implement handleInput to act on the accepted string.
 */
package de.ralvolin.app.userinput.correction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.app.ExtendedBuilder;
import de.elreno.shared.internal.Backend;

public abstract class CorrectionAbleFragment extends Fragment {

    /**
     * Used to build the correction dialog; performCorrection reads it and the text field without a
     * null check, so a subclass must assign both first.
     */
    protected Context context;
    protected AutoCompleteTextView autoCompleteTextView;

    public void performCorrection() {
        // While the mapper is not ready the call does nothing at all, and handleInput is not
        // reached.
        if (Backend.inputMapper.isReady()) {
            // Only the text before the first colon is checked, so "A 101: lecture hall" becomes "A
            // 101". The limit keeps empty pieces, so text of colons only gives "".
            String input = autoCompleteTextView.getText().toString()
                    .split(":", -1)[0];

            if (input.isEmpty()) {
                return;
            }

            //check for correct input
            final String[] results = Backend.inputMapper.inputFormat(input, false).toArray(new String[]{});

            // inputFormat must return at least two entries: the first is the text to use, and a
            // non-null second entry sends the user through the confirmation dialog instead of
            // straight to handleInput.
            boolean changed = results[1] != null;
            final String finalStringCopy = results[0];

            if (changed) {
                final ExtendedBuilder builder = new ExtendedBuilder(context);
                LayoutInflater inflater = LayoutInflater.from(context);

                View dialogView = inflater.inflate(R.layout.general_input_correction_info, null);
                builder.setView(dialogView);
                builder.create();
                builder.setCancelable(false);

                TextView correction = dialogView.findViewById(R.id.input_correction);
                correction.setText(results[0]);

                // Accepting passes the proposed text on; cancelling leaves the field as typed and
                // reopens the suggestion list so the user can pick another entry.
                Button correction_ok = dialogView.findViewById(R.id.input_correction_btn_ok);
                correction_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleInput(finalStringCopy);
                        builder.dismiss();
                    }
                });

                Button correction_cancel = dialogView.findViewById(R.id.input_correction_btn_cancel);
                correction_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        autoCompleteTextView.showDropDown();
                    }
                });

                builder.show(dialogView);
            } else {
                handleInput(finalStringCopy);
            }
        }
    }

    /**
     * @param input the corrected input
     */
    protected abstract void handleInput(String input);
}
