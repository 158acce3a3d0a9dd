/*
 * Plain holder for one coin holding, with every field set once by the constructor and no setters.
 * AssetAdapter turns each value into text or colour for a row.
 */
package com.chat.uikit.enity;

public class CoinAsset {
    private String coinName;           // 币种名称
    private String coinSymbol;         // 币种简称
    /**
     * Amount and value are doubles, so any rounding happens only in the formatting done by whoever
     * displays them.
     */
    private double amount;             // 数量
    private double value;              // 价值
    private double changeRate;         // 涨跌幅
    /**
     * Packed colour int that AssetAdapter uses to fill an oval drawable, rather than an image
     * resource.
     */
    private int iconColor;             // 图标颜色

    public CoinAsset(String coinName, String coinSymbol, double amount,
                     double value, double changeRate, int iconColor) {
        this.coinName = coinName;
        this.coinSymbol = coinSymbol;
        this.amount = amount;
        this.value = value;
        this.changeRate = changeRate;
        this.iconColor = iconColor;
    }

    public String getCoinName() { return coinName; }
    public String getCoinSymbol() { return coinSymbol; }
    public double getAmount() { return amount; }
    public double getValue() { return value; }
    public double getChangeRate() { return changeRate; }
    public int getIconColor() { return iconColor; }
}
