/*
 * Shows Contact records as cards in a RecyclerView, each with a status image, the name and a
 * last-updated line in a font loaded from the app's assets. newData replaces the rows and redraws
 * them all. A click on a card passes that row's Contact to the registered OnItemClickListener, but
 * only if the listener was set before the card's view holder was built.
 */
package ellabex.com.firebanalberta.Adapter;

import ellabex.com.firebanalberta.Models.Contact;
import ellabex.com.firebanalberta.R;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * Null until newData is first called; getItemCount reports 0 rows in that state.
     */
    private List<Contact> feedItemList;
    private Typeface font;
    private OnItemClickListener listener;

    public ContactAdapter(Context context) {
        // The asset font is loaded once here and reused by every bind instead of being read again
        // per row.
        font = Typeface.createFromAsset(context.getAssets(), "BEBASNEUE_BOLD.TTF");
    }

    public void newData(List<Contact> data) {
        // Copying means later edits to the caller's list do not reach the adapter until newData
        // runs again; every row is redrawn because no per-item change is worked out.
        feedItemList = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder reads listener only in its constructor, so call this before the list is first
     * shown or existing cards stay unclickable.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_cards, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Flags are checked in priority order fire ban, advisory, restriction, each compared to
        // "y" ignoring case; e.g. fireban "n", advisory "Y" and restriction "y" gives the yellow
        // image, and all three not "y" gives the no image.
        if (feedItemList.get(position).get_fireban().equalsIgnoreCase("y")) {
            holder.indicator.setImageResource(R.drawable.brown);
        } else if (feedItemList.get(position).get_advisory().equalsIgnoreCase("y")) {
            holder.indicator.setImageResource(R.drawable.yellow);
        } else if (feedItemList.get(position).get_restriction().equalsIgnoreCase("y")) {
            holder.indicator.setImageResource(R.drawable.color);
        } else {
            holder.indicator.setImageResource(R.drawable.no);
        }

        // String.valueOf shows a null name as the text "null" instead of throwing.
        holder.name.setText(String.valueOf(feedItemList.get(position).getName()));
        holder.name.setTypeface(font, Typeface.NORMAL);

        holder.updated.setText(feedItemList.get(position).get_last());
        holder.updated.setTypeface(font, Typeface.NORMAL);

        holder.updated1.setText("UPDATED");
        holder.updated1.setTypeface(font, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return (feedItemList == null) ? 0 : feedItemList.size();
    }

    public interface OnItemClickListener {
        void onClick(Contact model);
    }

    /**
     * Kept non-static so the click handler can reach the adapter's listener and feedItemList.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView indicator;
        TextView name, updated1, updated;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            indicator = itemView.findViewById(R.id.imageView3);
            name = itemView.findViewById(R.id.textView3);
            updated1 = itemView.findViewById(R.id.textView4);
            updated = itemView.findViewById(R.id.textView13);

            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the Contact matches the
                        // row's current place in the list rather than its place when bound.
                        listener.onClick(feedItemList.get(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
