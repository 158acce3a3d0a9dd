/*
 * Binds the activity_sui_pian_detail layout, whose root is a NestedScrollView, to nineteen views:
 * ten text views, five linear layouts, a progress bar, a TabLayout and two ViewPager2 pagers.
 * inflate creates the view tree and passes its root to bind. bind finds each view by id, in
 * alphabetical order of the id names, and constructs the binding only after every lookup succeeds;
 * the first id that is not found ends the search with a NullPointerException. Fields are public,
 * final and set once, so an instance exposes the same view objects for its whole lifetime.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.chat.uikit.R;
import com.google.android.material.tabs.TabLayout;

/**
 * 碎片详情页布局的视图绑定类
 */
public final class ActivitySuiPianDetailBinding implements ViewBinding {
    /**
     * androidx NestedScrollView root, returned by getRoot with that concrete type.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Typed as TextView, so only TextView methods are available on it without a cast.
     */
    @NonNull
    public final TextView btnTrade;

    @NonNull
    public final TextView btnWarehouse;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final LinearLayout linearLayout3;

    @NonNull
    public final LinearLayout llButtons;

    /**
     * Typed as ProgressBar; bind throws ClassCastException if the view under pb_collect is of
     * another type.
     */
    @NonNull
    public final ProgressBar pbCollect;

    /**
     * Material TabLayout, so the Material components library has to be present for this class to
     * load.
     */
    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView titleDes;

    /**
     * Typed as LinearLayout, not TextView, despite its prefix: bind assigns the view under
     * tv_collect_progress to a LinearLayout, so this field offers no setText.
     */
    @NonNull
    public final LinearLayout tvCollectProgress;

    @NonNull
    public final TextView tvImagePage;

    @NonNull
    public final TextView tvInfo;

    @NonNull
    public final TextView tvTaxPool;

    @NonNull
    public final TextView tvTradeAmount;

    @NonNull
    public final TextView tvTradeCount;

    /**
     * One of two separate ViewPager2 fields; nothing in this class links either pager to the other
     * or to tabLayout.
     */
    @NonNull
    public final ViewPager2 vpProductImages;

    @NonNull
    public final ViewPager2 vpTabContent;

    /**
     * Parameter order matches the lookup order in bind and the argument list passed to this
     * constructor there; a view added to the layout has to be added in the same position in all
     * three places.
     */
    private ActivitySuiPianDetailBinding(@NonNull NestedScrollView rootView,
            @NonNull TextView btnTrade,
            @NonNull TextView btnWarehouse,
            @NonNull LinearLayout linearLayout,
            @NonNull LinearLayout linearLayout2,
            @NonNull LinearLayout linearLayout3,
            @NonNull LinearLayout llButtons,
            @NonNull ProgressBar pbCollect,
            @NonNull TabLayout tabLayout,
            @NonNull TextView textView4,
            @NonNull TextView textView5,
            @NonNull TextView titleDes,
            @NonNull LinearLayout tvCollectProgress,
            @NonNull TextView tvImagePage,
            @NonNull TextView tvInfo,
            @NonNull TextView tvTaxPool,
            @NonNull TextView tvTradeAmount,
            @NonNull TextView tvTradeCount,
            @NonNull ViewPager2 vpProductImages,
            @NonNull ViewPager2 vpTabContent) {
        this.rootView = rootView;
        this.btnTrade = btnTrade;
        this.btnWarehouse = btnWarehouse;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.llButtons = llButtons;
        this.pbCollect = pbCollect;
        this.tabLayout = tabLayout;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.titleDes = titleDes;
        this.tvCollectProgress = tvCollectProgress;
        this.tvImagePage = tvImagePage;
        this.tvInfo = tvInfo;
        this.tvTaxPool = tvTaxPool;
        this.tvTradeAmount = tvTradeAmount;
        this.tvTradeCount = tvTradeCount;
        this.vpProductImages = vpProductImages;
        this.vpTabContent = vpTabContent;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySuiPianDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent, so the root is neither attached nor given container
        // layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySuiPianDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attach is always false so the returned view is this layout's root, which bind needs; a
        // non-null parent still supplies the root's layout parameters.
        View root = inflater.inflate(R.layout.activity_sui_pian_detail, parent, false);
        // With attachToParent true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySuiPianDetailBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the throw, with id still
        // holding the id that was not found. Because lookups run in order, if tab_layout and
        // vp_tab_content are both missing, the message names tab_layout.
        missingId: {
            id = R.id.btn_trade;
            TextView btnTrade = ViewBindings.findChildViewById(rootView, id);
            if (btnTrade == null) {
                break missingId;
            }

            id = R.id.btn_warehouse;
            TextView btnWarehouse = ViewBindings.findChildViewById(rootView, id);
            if (btnWarehouse == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.linearLayout3;
            LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout3 == null) {
                break missingId;
            }

            id = R.id.ll_buttons;
            LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
            if (llButtons == null) {
                break missingId;
            }

            id = R.id.pb_collect;
            // The generic result is cast to ProgressBar on assignment; a view of another type
            // under this id throws ClassCastException rather than a null.
            ProgressBar pbCollect = ViewBindings.findChildViewById(rootView, id);
            if (pbCollect == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            // A missing TabLayout stops the search here, so the pagers further down are never
            // looked up in that case.
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.textView5;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            id = R.id.title_des;
            TextView titleDes = ViewBindings.findChildViewById(rootView, id);
            if (titleDes == null) {
                break missingId;
            }

            id = R.id.tv_collect_progress;
            // The lookup result is received as a LinearLayout, which is why the field carries that
            // type.
            LinearLayout tvCollectProgress = ViewBindings.findChildViewById(rootView, id);
            if (tvCollectProgress == null) {
                break missingId;
            }

            id = R.id.tv_image_page;
            TextView tvImagePage = ViewBindings.findChildViewById(rootView, id);
            if (tvImagePage == null) {
                break missingId;
            }

            id = R.id.tv_info;
            TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvInfo == null) {
                break missingId;
            }

            id = R.id.tv_tax_pool;
            TextView tvTaxPool = ViewBindings.findChildViewById(rootView, id);
            if (tvTaxPool == null) {
                break missingId;
            }

            id = R.id.tv_trade_amount;
            TextView tvTradeAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvTradeAmount == null) {
                break missingId;
            }

            id = R.id.tv_trade_count;
            TextView tvTradeCount = ViewBindings.findChildViewById(rootView, id);
            if (tvTradeCount == null) {
                break missingId;
            }

            id = R.id.vp_product_images;
            ViewPager2 vpProductImages = ViewBindings.findChildViewById(rootView, id);
            if (vpProductImages == null) {
                break missingId;
            }

            id = R.id.vp_tab_content;
            ViewPager2 vpTabContent = ViewBindings.findChildViewById(rootView, id);
            if (vpTabContent == null) {
                break missingId;
            }

            // The constructor runs only once all nineteen lookups have passed; the cast then
            // requires the root to be a NestedScrollView.
            return new ActivitySuiPianDetailBinding((NestedScrollView) rootView, btnTrade, btnWarehouse, linearLayout,
                    linearLayout2, linearLayout3, llButtons, pbCollect, tabLayout, textView4, textView5, titleDes,
                    tvCollectProgress, tvImagePage, tvInfo, tvTaxPool, tvTradeAmount, tvTradeCount, vpProductImages,
                    vpTabContent);
        }
        // Reached only through a break; getResourceName turns the integer id into its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
