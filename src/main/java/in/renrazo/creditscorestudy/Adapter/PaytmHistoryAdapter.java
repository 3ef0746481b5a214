/*
 * Binds two parallel lists, amounts and times, into item_paytm_history rows, with entry i of each
 * forming row i.
 */
package in.renrazo.creditscorestudy.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.renrazo.creditscorestudy.R;

import java.util.List;

/**
 * One withdrawal a row: its amount in rupees and its time.
 */
public class PaytmHistoryAdapter extends RecyclerView.Adapter<PaytmHistoryAdapter.ViewHolder> {

    /**
     * The row count comes from this list, so times must hold at least as many entries, in the same
     * order.
     */
    private List<String> amounts;
    private List<String> times;

    public PaytmHistoryAdapter(List<String> amounts, List<String> times) {
        this.amounts = amounts;
        this.times = times;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paytm_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A rupee sign and a space come before the stored amount, so "60" shows as "₹ 60".
        holder.amount.setText("₹ " + amounts.get(position));
        holder.time.setText(times.get(position));
    }

    @Override
    public int getItemCount() {
        return amounts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount, time;

        ViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.history_amount);
            // Both views are found once per holder and reused when the row is recycled.
            time = itemView.findViewById(R.id.history_time);
        }
    }
}
