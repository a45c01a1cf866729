/*
 * Lets the user link an alias name to a room. Both text fields feed createAlias, which rejects
 * empty input, a colon or a name already among the suggestions, then has Backend.inputMapper
 * normalise the room text. A room that inputFormat changed is confirmed in a correction dialog
 * before saveAlias stores it, while an unchanged one is saved at once; in both paths only rooms
 * found in onlyRooms are accepted. While the mapper is not ready, a loading screen shows and
 * savePending remembers the request. onInputMapperReady, registered in onCreateView, closes that
 * screen, retries the pending save and attaches the suggestion adapter.
 */
package de.ralvolin.app.alias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.userinput.SuggestionAdapter;
import de.elreno.shared.backend.alias.Alias_new;
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new;
import de.elreno.shared.internal.Backend;

import java.util.List;

import kotlin.Unit;

public class AliasCreateFragment extends Fragment implements View.OnKeyListener {

    private EditText editTextAlias;
    private AutoCompleteTextView editTextLocation;
    private Context context;
    private MainActivityInterface mainActivityInterface;
    /**
     * Loading dialog from Utility.showLoadingScreen; onInputMapperReady dismisses it when it is
     * non-null.
     */
    private AlertDialog loadingScreen;
    /**
     * Set when a save is asked for before the mapper is ready; onInputMapperReady clears it just
     * before calling createAlias again.
     */
    private boolean savePending;

    public static AliasCreateFragment newInstance() {
        return new AliasCreateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.aliases_create, container, false);
        this.context = getContext();
        this.mainActivityInterface = (MainActivityInterface) getActivity();
        this.editTextLocation = (AutoCompleteTextView) view.findViewById(R.id.aliases_create_edit_room);
        this.editTextLocation.setOnKeyListener(this);
        this.editTextAlias = (EditText) view.findViewById(R.id.aliases_create_edit_alias);
        this.editTextAlias.setOnKeyListener(this);
        // Registers the callback that finishes setup once the mapper is ready; the Kotlin lambda
        // has to return Unit.INSTANCE.
        Backend.inputMapper.onReady(() -> {
            onInputMapperReady();
            return Unit.INSTANCE;
        });
        // Also called directly, so a mapper that is already ready gets its suggestion adapter now;
        // otherwise a loading screen shows until the callback runs.
        initializeUserInputEditText();
        Button aliasCreateButton = (Button) view.findViewById(R.id.aliases_create_button);
        aliasCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlias();
            }
        });
        Utility.bold(getContext(), view);
        return view;
    }

    private void createAlias() {
        // The alias is trimmed before this check, so an alias of only spaces counts as empty; the
        // room text is not trimmed, so a single space passes here.
        if(editTextAlias.getText().toString().trim().length() == 0 || editTextLocation.getText().length() == 0) {
            showWrongInputDialog(getString(R.string.user_profile_fields_empty));
        } else {
            // When the mapper is not ready, the request is remembered rather than dropped, and
            // onInputMapperReady replays it.
            if(Backend.inputMapper.isReady()) {
                String inputRoom = editTextLocation.getText().toString();
                String inputAlias = editTextAlias.getText().toString().trim();
                // An alias containing ':' is refused before any lookup.
                if (inputAlias.contains(":")) {
                    showWrongInputDialog(getString(R.string.alias_illegal_characters));
                    return;
                }

                // An alias equal to any entry already in the shared suggestionList is refused.
                if (UserInputMapper_new.suggestionList.contains(inputAlias)) {
                    showWrongInputDialog(getString(R.string.user_profile_alert_alias_in_list_of_all_stuff));
                } else {
                    // The code reads entry 0 of the result as the normalised room and treats a
                    // non-null entry 1 as a sign that normalising changed the input.
                    List<String> result = Backend.inputMapper.inputFormat(inputRoom, true);

                    String[] resultList = result.toArray(new String[0]);
                    String formattedInput = resultList[0];
                    boolean inputFormatHasChanged = resultList[1] != null;

                    // A changed room goes through correctAliasLocation so the user sees and
                    // approves the rewritten text instead of it being saved silently; an unchanged
                    // one is saved directly, and both need the room to be in onlyRooms.
                    if (inputFormatHasChanged) {
                        if (UserInputMapper_new.onlyRooms.contains(formattedInput)) {
                            correctAliasLocation(formattedInput);
                        } else {
                            showWrongInputDialog(getString(R.string.user_profile_not_overwriteable));
                        }
                    } else { //input format did not change
                        if (UserInputMapper_new.onlyRooms.contains(formattedInput)) {
                            saveAlias(formattedInput);
                        } else {
                            showWrongInputDialog(getString(R.string.user_profile_not_overwriteable));
                        }
                    }
                }
            } else {
                savePending = true;
                loadingScreen = Utility.showLoadingScreen(context);
            }
        }
    }

    /**
     * Shows the formatted room in a dialog that OK saves from and Cancel only closes.
     */
    private void correctAliasLocation(String formattedInput) {
        ExtendedBuilder builder = new ExtendedBuilder(context);
        View correctionDialog = LayoutInflater.from(getContext()).inflate(R.layout.general_input_correction_info, null);
        builder.setView(correctionDialog);
        builder.create();
        // Not cancelable, so back and outside taps do nothing and the dialog closes only through
        // its own OK or Cancel, each of which calls dismiss.
        builder.setCancelable(false);
        final TextView inputCorrection = (TextView) correctionDialog.findViewById(R.id.input_correction);
        inputCorrection.setText(formattedInput);

        Button okButton = correctionDialog.findViewById(R.id.input_correction_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room is checked again when OK is pressed; if it is no longer listed, the
                // dialog closes and the error dialog shows instead.
                if (UserInputMapper_new.onlyRooms.contains(formattedInput)) {
                    saveAlias(formattedInput);
                    builder.dismiss();
                } else {
                    builder.dismiss();
                    showWrongInputDialog(getString(R.string.user_profile_not_overwriteable));
                }
            }
        });
        Button cancelButton = correctionDialog.findViewById(R.id.input_correction_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.show(correctionDialog);
    }

    /**
     * Shows the message in a plain alert whose OK button only closes it.
     */
    private void showWrongInputDialog(String message) {
        Utility.createAlertDialog(getContext(), message)
                .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK button
                    }
                })
                .create()
                .show();
    }

    /**
     * Stores the alias under the given room through addAlias; on success both fields are cleared,
     * and OK in the success dialog reopens the alias screen with a forced reload.
     */
    private void saveAlias(String roomNumber) {
        // The alias is read from the field again rather than passed in, so the text present when
        // OK is pressed is the one used.
        String inputAlias = editTextAlias.getText().toString();
        inputAlias = inputAlias.trim();

        Alias_new newAlias = new Alias_new(roomNumber, inputAlias);

        boolean isSuccessful = Backend.inputMapper.addAlias(newAlias);
        if (!isSuccessful) {
            showWrongInputDialog(getString(R.string.user_profile_alert));
        } else {
            editTextLocation.setText("");
            editTextAlias.setText("");
            Utility.createAlertDialog(getContext(), getString(R.string.user_profile_link_saved))
                    .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // OK button in creation success dialog
                            mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_ALIAS);
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter starts a save, so one press does not save twice with its
        // key-up; returning false leaves the key unconsumed for the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    createAlias();
                    return false;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Dismisses the loading screen shown while the mapper was not ready. The save is retried only
     * if the user asked for one meanwhile.
     */
    public void onInputMapperReady() {
        // savePending is only ever set together with a loading screen, so checking loadingScreen
        // first still catches every pending save.
        if (loadingScreen != null) {
            loadingScreen.dismiss();
            if (savePending) {
                savePending = false;
                createAlias();
            }
        }
        // Attaches the suggestion adapter now that the mapper is ready.
        initializeUserInputEditText();
    }

    private void initializeUserInputEditText() {
        if(Backend.inputMapper.isReady()) {
            SuggestionAdapter adapter = new SuggestionAdapter(true, Backend.inputMapper, context);

            // Threshold 1 makes suggestions appear after the first typed character.
            editTextLocation.setThreshold(1);
            editTextLocation.setAdapter(adapter);
        } else {
            loadingScreen = Utility.showLoadingScreen(context);
        }
    }
}
