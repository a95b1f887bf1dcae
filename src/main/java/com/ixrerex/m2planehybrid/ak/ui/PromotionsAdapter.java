/*
 * List adapter for promotions, starting from an empty list that is filled later through
 * ArrayAdapter's add methods. Each row shows the title, the start-to-end date range and the short
 * description, and tags the row with its Promotion so a click can recover it. The adapter also
 * keeps a map from promo locale id to the image view currently showing that promotion. It reports
 * each pairing to the PromotionItemCreatedListener when a row is bound, and reports all of them
 * again after notifyDataSetChanged, so images can be delivered to the view that currently shows
 * the promotion.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.PromotionsListActivity;
import com.ixrerex.m2planehybrid.core.model.Promotion;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Map;

public class PromotionsAdapter extends ArrayAdapter<Promotion> {
    private int textViewResourceId;
    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;
    private PromotionsListActivity.PromotionItemCreatedListener promotionItemCreatedListener;
    private Map<Integer, ImageView> images;

    public PromotionsAdapter(Context context, int textViewResourceId, View.OnClickListener onClickListener, PromotionsListActivity.PromotionItemCreatedListener promotionItemCreatedListener) {
        super(context, textViewResourceId, new ArrayList<Promotion>());
        this.textViewResourceId = textViewResourceId;
        this.layoutInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
        this.promotionItemCreatedListener = promotionItemCreatedListener;
        this.images = Maps.newHashMap();
    }

    /**
     * Disabling every item turns off the list's own selection and item clicks. Taps reach the app
     * only through the listener set on each row's promotion_row view.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getRowView(convertView);
        mapValuesToTextViews(position, convertView);
        return convertView;
    }

    private View getRowView(View convertView) {
        convertView = createRowViewIfNotYetAdded(convertView);
        return convertView;
    }

    private View createRowViewIfNotYetAdded(View convertView) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(textViewResourceId, null);
        }
        return convertView;
    }

    /**
     * Binds one promotion into a row, which is either freshly inflated or recycled from another
     * position. The two dates are formatted by DateUtils and inserted into the promotion_heading
     * string.
     */
    private void mapValuesToTextViews(int position, View convertView) {
        TextView titleText = (TextView) convertView.findViewById(android.R.id.title);
        TextView mainText = (TextView) convertView.findViewById(android.R.id.text1);
        TextView subText = (TextView) convertView.findViewById(android.R.id.text2);
        LinearLayout promotionRow = (LinearLayout) convertView.findViewById(R.id.promotion_row);

        Promotion promotion = getItem(position);

        String startDate = DateUtils.getDisplayDate(promotion.getPromoStartDate());
        String endDate = DateUtils.getDisplayDate(promotion.getPromoEndDate());
        titleText.setText(promotion.getPromoTitle());
        mainText.setText(getContext().getString(R.string.promotion_heading, startDate, endDate));
        subText.setText(promotion.getShortPromoDescription());
        // The tag is what getPromotionForView reads back when the row is clicked.
        promotionRow.setTag(promotion);
        promotionRow.setOnClickListener(onClickListener);
        // This must come after setOnClickListener, which makes a view clickable. A promotion with
        // an empty airports array ends up with a row that ignores taps.
        promotionRow.setClickable(promotion.getAirports().length > 0);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.promotion_icon);
        // A recycled row's image view no longer belongs to the promotion it showed before.
        images.values().remove(imageView);
        // Promotions that share a locale id share one map key, so only the view bound most
        // recently is kept for that id.
        images.put(promotion.getPromoLocaleId(), imageView);
        promotionItemCreatedListener.onGetImageView(promotion.getPromoLocaleId(), imageView);
    }

    /**
     * Expects the promotion_row view passed to the click listener; any other view has no Promotion
     * tag.
     */
    public Promotion getPromotionForView(View v) {
        return (Promotion) v.getTag();
    }

    /**
     * After the list refreshes, every tracked image view is reported to the listener again with
     * its promotion id, so images are requested again for the current rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (Map.Entry<Integer, ImageView> entry : images.entrySet()) {
            promotionItemCreatedListener.onGetImageView(entry.getKey(), entry.getValue());
        }
    }
}
