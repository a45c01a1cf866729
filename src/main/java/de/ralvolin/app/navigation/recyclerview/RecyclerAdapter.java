package de.ralvolin.app.navigation.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.elreno.shared.backend.navigation.description.Instruction_new;

import java.util.ArrayList;

/**
 * Creates the views for the instructions list.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

	private final RecyclerItemSelectedInterface recyclerItemSelectedInterface;
	private final ArrayList<Instruction_new> instructions;
	private final Context context;


	public RecyclerAdapter(Context context, ArrayList<Instruction_new> instructions,
						   RecyclerItemSelectedInterface recyclerItemSelectedInterface) {
		this.context = context;
		// Copies the list, so removals and insertions here do not change the caller's list.
		this.instructions = new ArrayList<>(instructions);
		this.recyclerItemSelectedInterface = recyclerItemSelectedInterface;
	}

	@Override
	public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.navigation_list_item, parent, false);

		final ViewHolder viewHolder = new ViewHolder(l);

		// Register click listeners on the layout and on the description
		l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports a 1-based position: adapter position 0 is passed as 1. While the item
				// has no adapter position (-1), 0 is passed.
				recyclerItemSelectedInterface.recyclerListItemClicked(viewHolder.getAdapterPosition() + 1);
			}
		});

		View description = l.findViewById(R.id.navigation_list_description);
		description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The description gets the same listener, so a click on it reports the same
				// position as a click on the row.
				recyclerItemSelectedInterface.recyclerListItemClicked(viewHolder.getAdapterPosition() + 1);
			}
		});

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
		TextView description = (TextView) holder.mRelativeLayout.findViewById(R.id.navigation_list_description);
		Utility.bold(context, description);

		setDirectionAndDistance(holder, description);
	}

	/**
	 * Set the description text, the direction image and its content description
	 * for the instruction at the holder's position.
	 */
	@SuppressWarnings("ConstantConditions")
	private void setDirectionAndDistance(ViewHolder holder, TextView description) {

		ImageView image = (ImageView) holder.mRelativeLayout.findViewById(R.id.navigation_list_image);

		// Uses the holder's adapter position, not the position argument of onBindViewHolder.
		Instruction_new currentItem = instructions.get(holder.getAdapterPosition());

		description.setText(currentItem.getLongDescription());

		image.setImageDrawable(Utility.getInstructionImage(context, currentItem));

		image.setContentDescription(
				Utility.getContentDescriptionForNavigationImage(currentItem.getDirection(), context));
	}

	/**
	 * Remove the first instruction, if there is one.
	 */
	public void removeFirstInstruction() {
		// Does nothing on an empty list.
		if (instructions.size() > 0) {
			instructions.remove(0);
			// The whole list is redrawn after each removal.
			notifyDataSetChanged();
		}
	}

	/**
	 * Stops changing the list once it is empty; a count of zero or less removes nothing.
	 */
	public void removeFirstInstructions(int count) {
		for (int i = 0; i < count; i++) {
			removeFirstInstruction();
		}
	}

	public void addFirstInstruction(Instruction_new newFirstInstruction) {
		// The new instruction goes to index 0, shifting all others back by one.
		instructions.add(0, newFirstInstruction);
		notifyDataSetChanged();
	}

	// get size of data set
	@Override
	public int getItemCount() {
		return instructions.size();
	}

	/**
	 * Provide a reference to the views for each data item
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final RelativeLayout mRelativeLayout;

		ViewHolder(RelativeLayout l) {
			super(l);
			mRelativeLayout = l;
		}
	}
}
