/*
 * Holds one transaction-history entry: date, type, address, amount and fee as display strings plus
 * an icon resource id, all fixed by the constructor.
 */
package com.chat.uikit.enity;

public class Transaction {
    private String date;          // 日期
    private String type;          // 交易类型
    private String address;      // 充币地址
    /**
     * Amount and fee are text, so nothing here adds, compares or rounds them.
     */
    private String amount;        // 金额
    private String fee;           // 交易费
    private int iconRes;         // 图标资源ID

    public Transaction(String date, String type, String address, String amount, String fee, int iconRes) {
        this.date = date;
        this.type = type;
        this.address = address;
        this.amount = amount;
        this.fee = fee;
        this.iconRes = iconRes;
    }

    // Getters
    public String getDate() { return date; }
    public String getType() { return type; }
    public String getAddress() { return address; }
    public String getAmount() { return amount; }
    public String getFee() { return fee; }
    public int getIconRes() { return iconRes; }
}
