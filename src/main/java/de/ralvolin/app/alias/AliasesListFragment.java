/*
 * Lists the stored aliases and lets a long press delete one of them or all of them. The list comes
 * from the database handler that the activity provides; each deletion goes to Backend.inputMapper
 * and then to the adapter. If the mapper is not ready, each alias to delete waits in
 * pendingDeletions behind a single loading screen, and onInputMapperReady, registered in
 * onCreateView, works through that queue and reloads the list from the database. toDelete carries
 * the alias chosen in the dialog over to deleteAlias.
 */
package de.ralvolin.app.alias;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.database.DBHandlerInterface;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.elreno.shared.backend.alias.Alias_new;
import de.elreno.shared.internal.Backend;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class AliasesListFragment extends Fragment {
    private AliasesListAdapter aliasesListAdapter;
    private Context context;
    private DBHandlerInterface dbHandler;
    private AlertDialog loadingScreen;
    private ExtendedBuilder alertDialogBuilder;
    /**
     * The alias handed to deleteAlias. It stays non-null once an alias has been chosen, which
     * delete requires before it acts.
     */
    private Alias_new toDelete = null;
    /**
     * Aliases whose deletion waits for the mapper; adding the first one opens the loading screen.
     */
    private final List<Alias_new> pendingDeletions = new ArrayList<>();

    public static AliasesListFragment newInstance() {
        return new AliasesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.aliases_list, container, false);
        MainActivityInterface mainActivityInterface = (MainActivityInterface) getActivity();
        this.context = getContext();

        if (mainActivityInterface != null)
            this.dbHandler = mainActivityInterface.getBackendDatabaseHandler();

        Backend.inputMapper.onReady(() -> {
            onInputMapperReady();
            return Unit.INSTANCE;
        });

        // This same list object backs the adapter, so removals through the adapter change it too.
        final List<Alias_new> allAliases = this.dbHandler.getAllAliases();

        ListView listView = view.findViewById(R.id.aliases_list_view);
        aliasesListAdapter = new AliasesListAdapter(allAliases, context);
        listView.setAdapter(aliasesListAdapter);
        // The empty view takes the list's place whenever the adapter has no items.
        listView.setEmptyView(view.findViewById(R.id.aliases_list_empty));
        // Kept so the clear handler can detach and reattach this fragment; inside the anonymous
        // listener, this refers to the listener.
        AliasesListFragment thisFragment = this;
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialogBuilder = new ExtendedBuilder(context);

                View delete_menu = LayoutInflater.from(context).inflate(R.layout.general_list_delete_menu, null);
                alertDialogBuilder.setView(delete_menu);
                alertDialogBuilder.create();

                TextView question = delete_menu.findViewById(R.id.list_delete_question);
                question.setText(getString(R.string.user_profile_delete_menu));

                Button delete = delete_menu.findViewById(R.id.list_delete_btn_entry);
                delete.setText(getString(R.string.user_profile_delete_link));
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The alias is looked up when Delete is pressed, by the long-pressed
                        // position in the adapter's backing list.
                        toDelete = aliasesListAdapter.allAliases.get(position);

                        deleteAlias();
                        alertDialogBuilder.dismiss();
                    }
                });

                TextView entry = delete_menu.findViewById(R.id.list_delete_entry);
                Alias_new alias = aliasesListAdapter.getItem(position);
                if (alias != null)
                    entry.setText(getString(R.string.user_profile_delete_entry,
                            alias.getLocation(), alias.getAlias()));

                Button clear = delete_menu.findViewById(R.id.list_delete_btn_all_entries);
                clear.setText(getString(R.string.user_profile_clear));
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearAliasList();
                        alertDialogBuilder.dismiss();
                        FragmentManager fm = getFragmentManager();
                        if (fm != null) {
                            // Detaching and reattaching rebuilds the view, so onCreateView reads
                            // the list from the database again.
                            fm.beginTransaction().detach(thisFragment).attach(thisFragment).commit();
                        }
                    }
                });

                TextView nrOfEntries = delete_menu.findViewById(R.id.list_delete_nr_entries);
                // Exactly one alias picks the singular string and any other count the plural, so 3
                // aliases give the plural with 3.
                if (dbHandler.getAllAliases().size() == 1) {
                    nrOfEntries.setText(getString(R.string.user_profile_link, dbHandler.getAllAliases().size()));
                } else {
                    nrOfEntries.setText(getString(R.string.user_profile_links, dbHandler.getAllAliases().size()));
                }

                Button cancel = delete_menu.findViewById(R.id.list_delete_btn_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogBuilder.dismiss();
                    }
                });

                alertDialogBuilder.show(delete_menu);
                return true;
            }
        });

        Utility.bold(context, view);
        return view;
    }

    /**
     * Deletes the pending toDelete when the mapper is ready. Otherwise toDelete waits in
     * pendingDeletions for onInputMapperReady, behind one loading screen for all of them.
     */
    private void deleteAlias() {
        if(Backend.inputMapper.isReady()) {
            Backend.inputMapper.deleteAlias(toDelete);
            // Removing through the adapter also removes the item from its backing list, and
            // notifyDataSetChanged then redraws the rows.
            aliasesListAdapter.remove(toDelete);
            aliasesListAdapter.notifyDataSetChanged();
        } else {
            // Clearing three aliases while the mapper is not ready, for example, shows one loading
            // screen and queues all three.
            if (pendingDeletions.isEmpty())
                loadingScreen = Utility.showLoadingScreen(context);
            pendingDeletions.add(toDelete);
        }
    }

    private void clearAliasList() {
        // Each alias is passed through deleteAlias in turn, with toDelete overwritten at every
        // step.
        List<Alias_new> all_list = this.dbHandler.getAllAliases();
        if (!all_list.isEmpty()) {
            for (Alias_new a : all_list) {
                toDelete = a;
                deleteAlias();
            }
        }
    }

    /**
     * Deletes one queued alias and closes the loading screen. Queued aliases were all copied from
     * toDelete, so the toDelete check passes for them.
     */
    private void delete(Alias_new alias) {
        if (toDelete != null) {
            Backend.inputMapper.deleteAlias(alias);
            aliasesListAdapter.remove(alias);
            aliasesListAdapter.notifyDataSetChanged();
            if (loadingScreen != null)
                loadingScreen.dismiss();
        }
    }

    /**
     * Runs the deletions that waited for the mapper. The list is then read again from the
     * database, since a clear has already loaded it anew, with entries that delete cannot match.
     */
    public void onInputMapperReady() {
        if (!pendingDeletions.isEmpty()) {
            for (Alias_new alias : pendingDeletions)
                delete(alias);
            pendingDeletions.clear();
            // The adapter is emptied before addAll so the rows loaded from the database are not
            // appended to old ones.
            aliasesListAdapter.clear();
            aliasesListAdapter.addAll(dbHandler.getAllAliases());
        }
    }
}
