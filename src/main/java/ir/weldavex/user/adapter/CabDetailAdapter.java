/*
 * Binds the list of CabDetails to rows that show each cab type name. A row's colours come from its
 * isSelected flag: blue background with white text when selected, white background with dark grey
 * text otherwise. A tap only reports the position to an optional listener. The caller changes the
 * flags in the shared list and then calls updateItems to redraw.
 */
package ir.weldavex.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.weldavex.user.R;
import ir.weldavex.user.utils.CabDetails;

import java.util.ArrayList;

/** The cab types of the booking screen; the selected one is drawn highlighted. */
public class CabDetailAdapter extends RecyclerView.Adapter<CabDetailAdapter.ViewHolder> {

    Context context;
    ArrayList<CabDetails> cabDetailArray;
    /**
     * May be null; taps are then ignored.
     */
    OnCabDetailClickListener onCabDetailClickListener;

    public interface OnCabDetailClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void CarDetailTab(int position);
    }

    public CabDetailAdapter(Context context, ArrayList<CabDetails> cabDetailArray) {
        this.context = context;
        this.cabDetailArray = cabDetailArray;
    }

    public void setOnCabDetailItemClickListener(OnCabDetailClickListener onCabDetailClickListener) {
        this.onCabDetailClickListener = onCabDetailClickListener;
    }

    /**
     * The adapter holds the caller's list itself, so the caller changes it in place and then calls
     * this to redraw every row.
     */
    public void updateItems() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cab_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CabDetails cabDetails = cabDetailArray.get(position);
        holder.txt_cab_type.setText(cabDetails.getCartype());
        // The selected colour is parsed on every bind.
        holder.itemView.setBackgroundColor(cabDetails.getIsSelected() ? Color.parseColor("#1565C0") : Color.WHITE);
        holder.txt_cab_type.setTextColor(cabDetails.getIsSelected() ? Color.WHITE : Color.DKGRAY);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it stays correct if
                // rows have moved since binding.
                if (onCabDetailClickListener != null)
                    onCabDetailClickListener.CarDetailTab(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cabDetailArray.size();
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_cab_type;

        ViewHolder(View itemView) {
            super(itemView);
            txt_cab_type = itemView.findViewById(R.id.txt_cab_type);
        }
    }
}
