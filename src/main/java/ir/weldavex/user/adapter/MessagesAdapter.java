/*
 * Shows a list of MessageObject items, one row each with title, text and date. It holds the
 * caller's list itself, so after changing that list the caller must notify the adapter. Rows are
 * inflated with the stored Context, not the parent's.
 */
package ir.weldavex.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.weldavex.user.R;
import ir.weldavex.user.utils.MessageObject;

import java.util.List;

/** One row per message: title, text and date. */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    /**
     * The caller's list, not a copy; additions or removals become visible only after a notify
     * call.
     */
    List<MessageObject> messages;
    Context context;

    public MessagesAdapter(List<MessageObject> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // false means RecyclerView attaches the row itself; the parent is passed only for layout
        // parameters.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.messages_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageObject message = messages.get(position);
        holder.txt_message_title.setText(message.getTitle());
        holder.txt_message_text.setText(message.getMessage());
        holder.txt_message_date.setText(message.getDate());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Static holder that caches the three text views so binding avoids repeated lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_message_title, txt_message_text, txt_message_date;

        ViewHolder(View itemView) {
            super(itemView);
            txt_message_title = itemView.findViewById(R.id.txt_message_title);
            txt_message_text = itemView.findViewById(R.id.txt_message_text);
            txt_message_date = itemView.findViewById(R.id.txt_message_date);
        }
    }
}
