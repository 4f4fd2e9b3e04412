/*
 * Binds a list of Contact records to card views in a RecyclerView. onCreateViewHolder inflates a
 * main_cards card and CustomViewHolder looks up its views once, then onBindViewHolder fills them
 * for the record at a position. Three y/n flags on each record (advisory, fire ban, restriction)
 * become YES or NO labels, and a YES label is also recolored. Tapping the card's image view opens
 * Map_Acxtivity with the record's fields passed as Intent extras, while the map button shows a
 * toast built from the coordinates.
 */
package ellabex.com.firebanalberta.Adapter;

import ellabex.com.firebanalberta.Map_Acxtivity;
import ellabex.com.firebanalberta.Models.Contact;
import ellabex.com.firebanalberta.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.CustomViewHolder> {
    /**
     * Backing list, read by position in onBindViewHolder; it may be null, in which case
     * getItemCount reports zero rows and nothing is bound.
     */
    private List<Contact> feedItemList;
    private Context mContext;
    private Activity activity;
    public ServicesAdapter(Context context, List<Contact> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the card root's layout_ attributes from main_cards are not
        // turned into layout params at this point.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.main_cards, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        // Declared final so the click listeners below can capture this row's own record.
        final Contact feedItem = feedItemList.get(i);

        //Setting text view title
        customViewHolder.title.setText(feedItem.getName());

        customViewHolder.date.setText(feedItem.get_startdate());
        customViewHolder.desc.setText(feedItem.get_desc());


        // Matches "y" in either case; any other value, including an empty string, shows NO. A null
        // flag throws here, and the fireban and restriction checks below behave the same way.
        if(feedItem.get_advisory().equalsIgnoreCase("y"))
        {
            customViewHolder.advisory.setText("YES");
            customViewHolder.advisory.setTextColor(Color.parseColor("#1EA362"));
        }
        else
        {
            customViewHolder.advisory.setText("NO");
        }



        if(feedItem.get_fireban().equalsIgnoreCase("y"))
        {
            customViewHolder.fireban.setText("YES");
            customViewHolder.fireban.setTextColor(Color.parseColor("#1EA362"));
        }
        else
        {
            customViewHolder.fireban.setText("NO");
        }



        if(feedItem.get_restriction().equalsIgnoreCase("y"))
        {
            customViewHolder.restriction.setText("YES");
            customViewHolder.restriction.setTextColor(Color.parseColor("#1EA362"));
        }
        else
        {
            customViewHolder.restriction.setText("NO");
        }


        customViewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        customViewHolder.map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the toast text from the record's longitude followed by its latitude,
                // joined with the + operator and no separator.
                Toast.makeText(mContext, feedItem.get_longitude() + feedItem.get_latitude(), Toast.LENGTH_LONG).show();
            }
        });

        // Each extra is stored under a fixed key such as "lat", "long" or "juri"; the receiving
        // activity looks values up by key, so renaming a key here means renaming it there too.
        customViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer id_string = feedItem.getID();
                String id = Integer.toString(id_string);

                Intent i = new Intent(mContext, Map_Acxtivity.class);

                i.putExtra("lat", feedItem.get_latitude());
                i.putExtra("long", feedItem.get_longitude());
                i.putExtra("name", feedItem.getName());
                i.putExtra("id", feedItem.getID());


                i.putExtra("advisory", feedItem.get_advisory());
                i.putExtra("restriction",feedItem.get_restriction());
                i.putExtra("desc",feedItem.get_desc());
                i.putExtra("fireban",feedItem.get_fireban());
                i.putExtra("end_date",feedItem.get_enddate());
                i.putExtra("startdate",feedItem.get_startdate());
                i.putExtra("link",feedItem.get_link());
                i.putExtra("juri",feedItem.get_jurisdiction());
                i.putExtra("closure",feedItem.get_closure());
                mContext.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero rows for a null list, so RecyclerView gets an empty adapter instead of a
        // NullPointerException.
        return (null != feedItemList ? feedItemList.size() : 0);
    }
    public interface OnItemClickListener {
        void onItemClick(Contact item);
    }




    /**
     * Resolves each view of the card once per holder, so binding a recycled card does not repeat
     * findViewById. A field is null if main_cards lacks that id, and binding that view would then
     * throw.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        protected TextView title,desc,date,fireban,advisory,restriction;
        protected ImageView imageView;
        protected ImageButton map;

        public CustomViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.textView2);
            this.desc = view.findViewById(R.id.textView5);
            this.date = view.findViewById(R.id.textView6);
            this.fireban = view.findViewById(R.id.textView10);
            this.advisory = view.findViewById(R.id.textView8);
            this.restriction= view.findViewById(R.id.textView12);
            this.imageView = view.findViewById(R.id.gotomap);
            this.map = view.findViewById(R.id.map);

        }
    }

}
