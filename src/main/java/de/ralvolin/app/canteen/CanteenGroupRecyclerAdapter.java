/*
 * Binds the menu items of one canteen group into rows of a nested list and opens a detail dialog
 * when a row is tapped. During binding, initCanteenItemView fills the price, title, description,
 * side dishes and info line of the row. It hides the row's price when the group has only one item,
 * and sets the info line's top padding from whether anything above it is visible. Each bind also
 * attaches a click listener that builds a scrollable dialog at tap time from the same item: its
 * non-empty prices, labelled by their position, and each ingredient with the titles of its
 * properties, looked up in the property map shared with CanteenRecyclerAdapter. Rows are recycled,
 * so the bind sets visibility in both branches of each check rather than relying on layout
 * defaults.
 */
package de.ralvolin.app.canteen;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.elreno.shared.backend.canteen.canteenitems.CanteenItem_new;
import de.elreno.shared.backend.canteen.canteenitems.Ingredient_new;
import de.elreno.shared.backend.canteen.canteenitems.Property_new;

import java.util.List;
import java.util.Map;

public class CanteenGroupRecyclerAdapter extends RecyclerView.Adapter<CanteenGroupRecyclerAdapter.CanteenMenuViewHolder> {

        /**
         * Items of this group, read by position on bind; a size of exactly 1 is what hides the
         * per-row price.
         */
        private List<CanteenItem_new> canteenItems;
        /**
         * Maps a property code, as listed by an ingredient, to its details; only the click dialog
         * reads it, and codes absent from the map are skipped there.
         */
        private Map<String, Property_new> properties;
        private Context context;

        CanteenGroupRecyclerAdapter(List<CanteenItem_new> canteenItems, Map<String, Property_new> properties, Context context) {
            this.canteenItems = canteenItems;
            this.properties = properties;
            this.context = context;
        }

        /**
         * Holds only the row's root view; the child views are looked up again with findViewById on
         * each bind.
         */
        static class CanteenMenuViewHolder extends RecyclerView.ViewHolder {
            View canteenMenuView;
            CanteenMenuViewHolder(View v) {
                super(v);
                canteenMenuView = v;
            }
        }

        @NonNull
        @Override
        public CanteenMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with the parent for layout params but not attached, since RecyclerView adds
            // the view itself.
            View v = inflater.inflate(R.layout.canteen_menu_item, parent, false);
            return new CanteenGroupRecyclerAdapter.CanteenMenuViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CanteenGroupRecyclerAdapter.CanteenMenuViewHolder holder, int position) {
            View menuView = holder.canteenMenuView;
            CanteenItem_new canteenItem = canteenItems.get(position);
            // For a group list of one item this passes true, e.g. a list of size 1 hides the price
            // in the row, while a list of size 3 shows it in each of the three rows.
            initCanteenItemView(menuView, canteenItem, canteenItems.size() == 1);
            // The listener is replaced on every bind, so a recycled row opens the dialog for the
            // item it now shows, not the one it showed before.
            createOnClickListener(menuView, canteenItem);
            Utility.bold(context, menuView);
        }

        @Override
        public int getItemCount() {
            return canteenItems.size();
        }

        /**
         * emptyItem turns false only when a price, a title or the side dishes become visible; the
         * additional info line does not count toward it.
         */
        private void initCanteenItemView(View CanteenItemView, CanteenItem_new canteenItem, boolean onlyItemOfGroup) {

            boolean emptyItem = true;

            TextView priceView = CanteenItemView.findViewById(R.id.canteen_submenu_price);
            // The only item of its group has its price hidden, since CanteenRecyclerAdapter
            // already shows it in the header.
            if (!onlyItemOfGroup) {
                // show the first non-empty price
                String usePrice = null;
                // Takes the first non-empty entry, e.g. prices ["", "3,50", "4,90"] give "3,50";
                // if every entry is empty, usePrice stays null.
                for (int i = 0; i < canteenItem.getPrices().size(); i++) {
                    if (!canteenItem.getPrices().get(i).equals("")) {
                        usePrice = canteenItem.getPrices().get(i);
                        break;
                    }
                }
                // The price is shown only when a non-empty one was found; an empty list or a list
                // of only empty strings goes to the else branch.
                if (canteenItem.getPrices().size() > 0 && usePrice != null) {
                    priceView.setText(usePrice);
                    priceView.setVisibility(View.VISIBLE);
                    emptyItem = false;
                } else {
                    // a row bound before keeps no price of another item
                    priceView.setText("");
                }
                if (priceView.getText().equals("")) {
                    priceView.setVisibility(View.GONE);
                }
            } else {
                priceView.setVisibility(View.GONE);
            }

            TextView menuTitle = CanteenItemView.findViewById(R.id.canteen_menu_title);
            // When the layout has no title view, the title is skipped and does not change
            // emptyItem.
            if (menuTitle != null) {
                // Both parts non-empty give "main mit sauce", e.g. "Schnitzel" and "Pilzsoße" give
                // "Schnitzel mit Pilzsoße"; a sauce without a main component leaves the title
                // hidden.
                if (canteenItem.getMainComponent() != null && !canteenItem.getMainComponent().getMainComponent().isEmpty() &&
                        canteenItem.getSauce() != null && !canteenItem.getSauce().getMainComponent().isEmpty()) {
                    menuTitle.setText(canteenItem.getMainComponent().getMainComponent() + " mit " + canteenItem.getSauce().getMainComponent());
                    menuTitle.setVisibility(View.VISIBLE);
                    emptyItem = false;
                } else if (canteenItem.getMainComponent() != null && !canteenItem.getMainComponent().getMainComponent().isEmpty()) {
                    menuTitle.setText(canteenItem.getMainComponent().getMainComponent());
                    menuTitle.setVisibility(View.VISIBLE);
                    emptyItem = false;
                } else {
                    menuTitle.setVisibility(View.GONE);
                }
            }

            TextView menuDescription = CanteenItemView.findViewById(R.id.canteen_menu_description);
            TextView sideDishes = CanteenItemView.findViewById(R.id.canteen_menu_sidedishes);
            // Description and side dishes appear only when the item has subs; the side-dish text
            // comes from getIngredientsAsString, not from the subs list directly.
            if (!canteenItem.getSubs().isEmpty()) {
                // The kind is matched exactly: salad, pasta and buffet kinds hide the description,
                // the three set-menu kinds show the choose-components text, and any other kind
                // shows the "additionally" text.
                switch (canteenItem.getKind()) {
                    case "Salate":
                    case "Pasta":
                    case "Salatbuffet":
                    case "Dessertbuffet":
                    case "Desserttheke":
                        menuDescription.setVisibility(View.GONE);
                        break;
                    case "Men\u00fc vegetarisch":
                    case "Tagesmen\u00fc":
                    case "Men\u00fc vegan":
                        menuDescription.setText(context.getResources().getString(R.string.canteen_choose_components));
                        menuDescription.setVisibility(View.VISIBLE);
                        break;
                    default:
                        menuDescription.setText(context.getResources().getString(R.string.canteen_additionally));
                        menuDescription.setVisibility(View.VISIBLE);
                        break;
                }
                sideDishes.setText(canteenItem.getIngredientsAsString());
                sideDishes.setVisibility(View.VISIBLE);
                emptyItem = false;
            } else {
                menuDescription.setVisibility(View.GONE);
                sideDishes.setVisibility(View.GONE);
            }

            TextView additionalInfos = CanteenItemView.findViewById(R.id.canteen_menu_add_info);
            // The info line shows whenever its text is non-empty, independent of the other fields.
            if (!canteenItem.getAdditionalInfo().isEmpty()) {
                additionalInfos.setText(canteenItem.getAdditionalInfo());
                additionalInfos.setVisibility(View.VISIBLE);
            } else {
                additionalInfos.setVisibility(View.GONE);
            }

            // nothing else shown above, so drop the spacing of the info line; a row bound again
            // for a fuller item gets it back
            if (emptyItem) {
                // E.g. an item with no shown price, no main component and no subs leaves only the
                // info line, which then starts flush at the top.
                additionalInfos.setPadding(0, 0, 0, 0);
            } else {
                additionalInfos.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.canteen_add_info_padding), 0, 0);
            }

        }

        /**
         * The listener captures canteenItem and rebuilds all dialog views on each tap, so nothing
         * is cached between taps.
         */
        private void createOnClickListener(View CanteenMenuView, CanteenItem_new canteenItem ) {
            CanteenMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                final Context context = v.getContext();
                ScrollView sv = new ScrollView(context);
                // The vertical container sits inside a ScrollView so long price and allergen lists
                // can scroll.
                final LinearLayout ll_container = new LinearLayout(context);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.button_padding);
                ll_container.setOrientation(LinearLayout.VERTICAL);
                ll_container.setPadding(padding,padding,padding,padding);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll_container.setLayoutParams(lp);
                sv.addView(ll_container);
                // The builder is created before the container is filled; it is shown at the end
                // only if the container received children.
                final ExtendedBuilder helpBuilder = new ExtendedBuilder(context);
                helpBuilder.setView(sv);
                helpBuilder.create();
                // A tap anywhere on the container dismisses the dialog.
                ll_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpBuilder.dismiss();
                    }
                });

                LayoutInflater inflater = LayoutInflater.from(ll_container.getContext());

                // Ensures the price heading is added once, just before the first non-empty price,
                // and not at all when every price is empty.
                boolean addedPrice = false;

                TextView priceTitle = new TextView(context);
                priceTitle.setText(R.string.canteen_prices);
                // The getColor overload taking a theme exists from API 23 (M); older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    priceTitle.setTextColor(context.getResources().getColor(R.color.text_color, null));
                } else {
                    priceTitle.setTextColor(context.getResources().getColor(R.color.text_color));
                }
                priceTitle.setTypeface(null, Typeface.BOLD);
                priceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.canteen_category));
                priceTitle.setTag(context.getResources().getString(R.string.no_typeface_changes));

                List<String> priceList = canteenItem.getPrices();

                for (int i = 0; i < priceList.size(); i++) {
                    if (!priceList.get(i).isEmpty()) {
                        if (!addedPrice) {
                            ll_container.addView(priceTitle);
                            addedPrice = true;
                        }
                        // Inflated against the ScrollView for layout params without attaching,
                        // then added to the container.
                        View innerV = inflater.inflate(R.layout.canteen_ingred_price, sv, false);
                        ll_container.addView(innerV);
                        TextView d = innerV.findViewById(R.id.canteen_price_item_id);
                        // the price position decides the customer group
                        switch(i) {
                            // Index 0 is student, 1 servant, 2 guest, 3 refill, 4 indi, 5 display;
                            // e.g. prices ["", "4,10"] give the heading and one row labelled
                            // servant, and any index above 5 keeps the label from the layout.
                            case 0:
                                d.setText(R.string.canteen_prices_student);
                                break;
                            case 1:
                                d.setText(R.string.canteen_prices_servant);
                                break;
                            case 2:
                                d.setText(R.string.canteen_prices_guest);
                                break;
                            case 3:
                                d.setText(R.string.canteen_prices_refill);
                                break;
                            case 4:
                                d.setText(R.string.canteen_prices_indi);
                                break;
                            case 5:
                                d.setText(R.string.canteen_prices_display);
                                break;
                        }
                        TextView t = innerV.findViewById(R.id.canteen_price_item_price);
                        t.setText(priceList.get(i));
                    }
                }

                // Each ingredient adds a bold heading with its main component, followed by its
                // property rows or one no-allergen row.
                List<Ingredient_new> ingredientList = canteenItem.getAllIngredients();
                for (int i = 0; i < ingredientList.size(); i++) {
                    TextView t_Category = new TextView(context);
                    t_Category.setText(ingredientList.get(i).getMainComponent());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        t_Category.setTextColor(context.getResources().getColor(R.color.text_color, null));
                    } else {
                        t_Category.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                    t_Category.setTypeface(null, Typeface.BOLD);
                    t_Category.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.canteen_category));
                    t_Category.setTag(context.getResources().getString(R.string.no_typeface_changes));
                    ll_container.addView(t_Category );

                    List<String> list = ingredientList.get(i).getProperties();
                    // With no property codes, one row is added showing only the no-allergen text,
                    // with its id, title and linear parts hidden.
                    if (list.size() == 0) {
                        View innerV = inflater.inflate(R.layout.canteen_ingred_item, sv, false);
                        ll_container.addView(innerV);
                        innerV.findViewById(R.id.canteen_ingred_item_id).setVisibility(View.GONE);
                        innerV.findViewById(R.id.canteen_ingred_item_title).setVisibility(View.GONE);
                        innerV.findViewById(R.id.canteen_ingred_item_linear).setVisibility(View.GONE);
                        TextView noAllergen = innerV.findViewById(R.id.canteen_ingred_item_descr);
                        noAllergen.setText(context.getResources().getString(R.string.canteen_no_allergen));
                        noAllergen.setVisibility(View.VISIBLE);
                    } else {
                        for (int j = 0; j < list.size(); j++) {
                            // Codes missing from the property map add no row, so an ingredient
                            // whose codes are all unknown shows its heading alone.
                            final Property_new prop = properties.get(list.get(j));
                            if (prop != null) {
                                View innerV = inflater.inflate(R.layout.canteen_ingred_item, sv, false);
                                ll_container.addView(innerV);
                                TextView d = innerV.findViewById(R.id.canteen_ingred_item_id);
                                d.setText(list.get(j));
                                TextView t = innerV.findViewById(R.id.canteen_ingred_item_title);
                                t.setText(prop.getTitle());
                            }
                        }
                    }

                }

                // E.g. an item with only empty prices and no ingredients leaves the container
                // empty, and the tap shows nothing.
                if (ll_container.getChildCount() > 0) {
                    helpBuilder.show(ll_container);
                }
                }
            });
        }


    }
