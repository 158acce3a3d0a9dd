/*
 * Record for one ranked coin row: icon resource, hot flag, rank, two names and three display
 * strings. It is filled once by the constructor and has getters only.
 */
package com.chat.uikit.enity;

/**
 * 产品/币种数据模型类
 */
public class ProductBean {
    private int imgResId;        // 图标资源ID
    private boolean isHot;       // 是否显示hot标签
    private int rank;            // 排名
    private String name;         // 币种名称
    private String subname;      // 币种简称
    /**
     * Progress, price and rise are stored as finished strings, so no parsing or rounding happens
     * here. The caller supplies any sign and percent mark.
     */
    private String progress;     // 进度（百分比）
    private String price;        // 价格
    private String rise;         // 涨跌幅（如：+0.28%）

    public ProductBean(int imgResId, boolean isHot, int rank, String name, String subname, String progress, String price, String rise) {
        this.imgResId = imgResId;
        this.isHot = isHot;
        this.rank = rank;
        this.name = name;
        this.subname = subname;
        this.progress = progress;
        this.price = price;
        this.rise = rise;
    }

    public int getImgResId() { return imgResId; }
    /**
     * Getter named isHot, without "get", for the boolean flag.
     */
    public boolean isHot() { return isHot; }
    public int getRank() { return rank; }
    public String getName() { return name; }
    public String getSubname() { return subname; }
    public String getProgress() { return progress; }
    public String getPrice() { return price; }
    public String getRise() { return rise; }
}
