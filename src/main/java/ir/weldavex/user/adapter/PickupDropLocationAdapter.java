/*
 * Lists address entries, each a map whose "location name" value is shown as the row text. A tap
 * reports the row position to an optional listener. The caller can refresh after editing the same
 * list or swap in a new list. The caller is expected to look up the full entry by that position in
 * its own data.
 */
package ir.weldavex.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.weldavex.user.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Address rows of the pickup/drop search and the saved addresses, each showing its "location name". */
public class PickupDropLocationAdapter extends RecyclerView.Adapter<PickupDropLocationAdapter.ViewHolder> {

    Context context;
    /**
     * Each map only needs the "location name" key here; other keys pass through untouched.
     */
    ArrayList<HashMap<String, String>> locationArray;
    OnDropPickupClickListener onDropPickupClickListener;

    public interface OnDropPickupClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void PickupDropClick(int position);
    }

    public PickupDropLocationAdapter(Context context, ArrayList<HashMap<String, String>> locationArray) {
        this.context = context;
        this.locationArray = locationArray;
    }

    public void setOnDropPickupClickListener(OnDropPickupClickListener onDropPickupClickListener) {
        this.onDropPickupClickListener = onDropPickupClickListener;
    }

    /**
     * For edits made to the list the adapter already holds.
     */
    public void updateItems() {
        notifyDataSetChanged();
    }

    /**
     * Swaps in a different list object, for example a new empty one to clear results, and redraws.
     * Later updateItems calls apply to this new list.
     */
    public void updateBlankItems(ArrayList<HashMap<String, String>> locationArray) {
        this.locationArray = locationArray;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pickup_drop_location_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A map without "location name" returns null, and the row then shows empty text.
        holder.txt_location_name.setText(locationArray.get(position).get("location name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows that moved since binding still
                // report the right index.
                if (onDropPickupClickListener != null)
                    onDropPickupClickListener.PickupDropClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return locationArray.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_location_name;

        ViewHolder(View itemView) {
            super(itemView);
            txt_location_name = itemView.findViewById(R.id.txt_location_name);
        }
    }
}
