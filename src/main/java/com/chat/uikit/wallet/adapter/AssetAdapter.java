/*
 * RecyclerView adapter that shows each CoinAsset as an item_asset row. onCreateViewHolder inflates
 * a row and the holder looks up its five views once. onBindViewHolder formats amount, dollar value
 * and signed change rate, colours the change by sign and paints an oval icon background. The item
 * count is read from the list given to the constructor.
 */
package com.chat.uikit.wallet.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.uikit.R;
import com.chat.uikit.enity.CoinAsset;

import java.text.DecimalFormat;
import java.util.List;

public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.AssetViewHolder> {

    private Context context;
    private List<CoinAsset> assetList;
    /**
     * Two decimals with grouping: 1234.5 becomes "1,234.50". It is used for both value and change
     * rate.
     */
    private DecimalFormat df = new DecimalFormat("#,##0.00");
    /**
     * Four decimals for coin amounts: 0.5 becomes "0.5000", shown before the symbol.
     */
    private DecimalFormat dfAmount = new DecimalFormat("#,##0.0000");

    public AssetAdapter(Context context, List<CoinAsset> assetList) {
        this.context = context;
        this.assetList = assetList;
    }

    @NonNull
    @Override
    public AssetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_asset, parent, false);
        return new AssetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AssetViewHolder holder, int position) {
        CoinAsset asset = assetList.get(position);

        holder.tvCoinName.setText(asset.getCoinName());
        holder.tvCoinAmount.setText(dfAmount.format(asset.getAmount()) + " " + asset.getCoinSymbol());
        holder.tvCoinValue.setText("$" + df.format(asset.getValue()));

        // 设置涨跌幅
        String changeText = (asset.getChangeRate() >= 0 ? "+" : "") + df.format(asset.getChangeRate()) + "%";
        // Only zero and positive rates get a written plus; negatives keep the formatter's minus.
        // So 2.5 shows "+2.50%", -1.2 shows "-1.20%" and 0 shows "+0.00%".
        holder.tvCoinChange.setText(changeText);

        // Strict comparisons send exactly 0 to gray, even though its text carries a plus.
        if (asset.getChangeRate() > 0) {
            holder.tvCoinChange.setTextColor(context.getResources().getColor(R.color.text_green));
        } else if (asset.getChangeRate() < 0) {
            holder.tvCoinChange.setTextColor(context.getResources().getColor(R.color.text_red));
        } else {
            holder.tvCoinChange.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        // 设置图标
        GradientDrawable shape = new GradientDrawable();
        // A fresh drawable per bind means a recycled row's icon shows this coin's colour, not the
        // previous one's.
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(asset.getIconColor());
        holder.ivCoinIcon.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets values.
     */
    public static class AssetViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCoinIcon;
        TextView tvCoinName;
        TextView tvCoinAmount;
        TextView tvCoinValue;
        TextView tvCoinChange;

        public AssetViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCoinIcon = itemView.findViewById(R.id.iv_coin_icon);
            tvCoinName = itemView.findViewById(R.id.tv_coin_name);
            tvCoinAmount = itemView.findViewById(R.id.tv_coin_amount);
            tvCoinValue = itemView.findViewById(R.id.tv_coin_value);
            tvCoinChange = itemView.findViewById(R.id.tv_coin_change);
        }
    }
}
