/*
 * Lists settings as labelled switches in a RecyclerView and keeps each row's state as a "1" or "0"
 * flag in the adapter's own copy of the rows. setRows replaces that copy. A tap writes the new
 * flag into the copy before telling the Callback the position, row id and checked state.
 * toggleItem flips a flag in code, and getRows returns a copy of the current rows for saving or
 * reading.
 */
package ellabex.com.firebanalberta.Adapter;

import ellabex.com.firebanalberta.Models.SettingsModel;
import ellabex.com.firebanalberta.R;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private Typeface font;
    private Callback listener;
    /**
     * Null until setRows runs; getItemCount then reports 0 rows, and toggleItem and getRows need
     * setRows to have been called first.
     */
    private ArrayList<SettingsModel> rows;

    public SettingsAdapter(Context context, Callback listener) {
        this.listener = listener;
        font = Typeface.createFromAsset(context.getAssets(), "BEBASNEUE_BOLD.TTF");
    }

    public void setRows(ArrayList<SettingsModel> rows) {
        this.rows = new ArrayList<>(rows);
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        // Any flag other than "0" counts as on and becomes "0"; so "0" turns into "1" and "1" into
        // "0". notifyItemChanged then rebinds only this row so its switch shows the new state.
        if (rows.get(position).getFlag().equalsIgnoreCase("0")) {
            rows.get(position).setFlag("1");
        } else {
            rows.get(position).setFlag("0");
        }
        notifyItemChanged(position);
    }

    public ArrayList<SettingsModel> getRows() {
        // Only the list is copied; the SettingsModel objects inside are the same ones this adapter
        // changes on taps and toggles.
        return new ArrayList<>(rows);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_list_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        try {
            SettingsModel item = rows.get(i);
            final Switch simpleSwitch = viewHolder.aSwitch;
            simpleSwitch.setText(rows.get(i).getName());
            simpleSwitch.setTypeface(font, Typeface.NORMAL);
            simpleSwitch.setTextSize(16);

            // Both branches are needed because holders are recycled and a reused switch would
            // otherwise keep the previous row's checked state.
            if (rows.get(i).getFlag().equalsIgnoreCase("1")) {
                simpleSwitch.setChecked(true);
            } else {
                simpleSwitch.setChecked(false);
            }
            // The click listener is replaced on every bind, so each recycled switch reports only
            // the row it currently shows.
            simpleSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // A Switch flips its state before its click listener runs, so isChecked
                    // already holds the new value.
                    Boolean isChecked = simpleSwitch.isChecked();
                    if (isChecked) {
                        rows.get(viewHolder.getAdapterPosition()).setFlag("1");
                    } else {
                        rows.get(viewHolder.getAdapterPosition()).setFlag("0");
                    }
                    if (listener != null) {
                        listener.onSwitchClicked(viewHolder.getAdapterPosition(), rows.get(viewHolder.getAdapterPosition()).getId(), isChecked);
                    }
                }
            });
        } catch (Exception e) {
            // A failed bind is only logged, leaving the row showing whatever the recycled view
            // held before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (rows == null) ? 0 : rows.size();
    }

    public interface Callback {
        void onSwitchClicked(int position, String id, Boolean flag);
    }

    /**
     * Static because it only needs to hold the switch view, not the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        Switch aSwitch;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            aSwitch = itemView.findViewById(R.id.switch1);
        }
    }
}
