/*
 * A RecyclerView adapter that shows each string of a list in one item_group row, plus a subclass
 * that reuses the same binding for another list.
 */
package in.renrazo.creditscorestudy.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.renrazo.creditscorestudy.R;

import java.util.List;

/**
 * One line of text a row: the names in the user's group.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    /**
     * Held by reference, so changes to the caller's list appear only after the adapter is
     * notified.
     */
    private List<String> list;

    public GroupAdapter(List<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row shows the string exactly as stored, with the position indexing straight into the
        // list.
        holder.text.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding a recycled row only sets its text.
            text = itemView.findViewById(R.id.row_text);
        }
    }

    /**
     * The Notification screen's list: one stored notification a row, in the same row layout.
     */
    public static class MultiViewTypeAdapter extends GroupAdapter {

        /**
         * Only the list is passed on to GroupAdapter, so rows bind exactly as in the parent.
         */
        public MultiViewTypeAdapter(Context context, List<String> list) {
            super(list);
        }
    }
}
