/*
 * Builds the outer canteen list, one header row per group, showing the group kind and, for a
 * single-item group, that item's first non-empty price. Each bind sets up a nested RecyclerView
 * with a new CanteenGroupRecyclerAdapter over the group's items and the shared property map, which
 * lists the items and hides their own price in that single-item case. The setters swap the groups
 * or the map without calling any notify method, and nested adapters made before setProperties keep
 * the map they were given.
 */
package de.ralvolin.app.canteen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.elreno.shared.backend.canteen.canteenitems.CanteenGroup_new;
import de.elreno.shared.backend.canteen.canteenitems.Property_new;

import java.util.List;
import java.util.Map;

public class CanteenRecyclerAdapter extends RecyclerView.Adapter<CanteenRecyclerAdapter.CanteenGroupViewHolder>{

    /**
     * Read by position on each bind; replaced through setCanteenGroups.
     */
    private List<CanteenGroup_new> canteenGroups;
    private Map<String, Property_new> properties;
    private Context context;

    CanteenRecyclerAdapter(List<CanteenGroup_new> canteenGroups, Map<String, Property_new> properties, Context context) {
        this.canteenGroups = canteenGroups;
        this.properties = properties;
        this.context = context;
    }

    /**
     * Keeps only the root header view; children are looked up again on each bind.
     */
    static class CanteenGroupViewHolder extends RecyclerView.ViewHolder {
        View canteenGroupView;
        CanteenGroupViewHolder(View v) {
            super(v);
            canteenGroupView = v;
        }
    }

    @NonNull
    @Override
    public CanteenGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.canteen_group_item, parent, false);
        return new CanteenRecyclerAdapter.CanteenGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CanteenGroupViewHolder holder, int position) {
        View groupView = holder.canteenGroupView;
        initCanteenGroupView(groupView, canteenGroups.get(position));
        // the last group gets extra bottom padding and no divider
        if (position == getItemCount() - 1) {
            // E.g. with 5 groups, position 4 gets the larger bottom padding; the left, top and
            // right padding stay as they were.
            groupView.setPadding(groupView.getPaddingLeft(),
                                 groupView.getPaddingTop(),
                                 groupView.getPaddingRight(),
                                 context.getResources().getDimensionPixelSize(R.dimen.canteen_padding_bottom));
            groupView.findViewById(R.id.canteen_divider).setVisibility(View.GONE);
        } else if (groupView.findViewById(R.id.canteen_divider).getVisibility() == View.GONE) {
            groupView.setPadding(groupView.getPaddingLeft(),
                    groupView.getPaddingTop(),
                    groupView.getPaddingRight(),
                    context.getResources().getDimensionPixelSize(R.dimen.zero));
            groupView.findViewById(R.id.canteen_divider).setVisibility(View.VISIBLE);
        }
        Utility.bold(context, groupView);
    }

    @Override
    public int getItemCount() {
        return canteenGroups.size();
    }

    /**
     * Only nested adapters created on later binds receive the new map.
     */
    void setProperties(Map<String, Property_new> properties) {
        this.properties = properties;
    }

    void setCanteenGroups(List<CanteenGroup_new> canteenGroups) {
        this.canteenGroups = canteenGroups;
    }

    private void initCanteenGroupView(View CanteenGroupView, CanteenGroup_new canteenGrp) {
        TextView menuKind = CanteenGroupView.findViewById(R.id.canteen_menu_kind);
        menuKind.setText(canteenGrp.getGroupKind());
        TextView t_price = CanteenGroupView.findViewById(R.id.canteen_menu_price);
        // E.g. a single item with prices ["", "2,80"] shows "2,80"; with only empty prices the
        // field stays visible but blank.
        if (canteenGrp.getCanteenItems().size() == 1) {
            t_price.setVisibility(View.VISIBLE);
            // cleared first, so a recycled header keeps no price of another group
            t_price.setText("");
            for (String price : canteenGrp.getCanteenItems().get(0).getPrices()) {
                if (!price.equals("")) {
                    t_price.setText(price);
                    break;
                }
            }
        } else {
            t_price.setVisibility(View.GONE);
        }

        RecyclerView canteenItemRecyclerView = CanteenGroupView.findViewById(R.id.canteen_groups_recyclerview);
        // A new layout manager and nested adapter are set on every bind, so a recycled header
        // never keeps the items of its previous group.
        canteenItemRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        canteenItemRecyclerView.setAdapter(new CanteenGroupRecyclerAdapter(canteenGrp.getCanteenItems(), properties, context));
    }
}
