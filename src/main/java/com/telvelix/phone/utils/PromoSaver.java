/*
 * Background task that downloads a promo offer's image from the URL currently held in its image
 * path. It saves the image through NetworkUtils, which then rewrites the offer's paths and stores
 * it in DataStore.
 */
package com.telvelix.phone.utils;

import android.os.AsyncTask;

import com.telvelix.acl2.model.ProductGroup;
import com.telvelix.acl2.model.PromoOffer;

public class PromoSaver extends AsyncTask<Void, Void, Void> {
    public final PromoOffer promoOffer;
    public final ProductGroup productGroup;
    public final Integer ordinal;

    /**
     * The int ordinal is boxed here, so saveImage never receives a null Integer from this task.
     */
    public PromoSaver(final ProductGroup productGroup, final PromoOffer promoOffer, final int ordinal) {
        super();
        this.productGroup = productGroup;
        this.promoOffer = promoOffer;
        this.ordinal = ordinal;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // A null path skips the download, so nothing is saved or stored.
        String URI = promoOffer.getImagePath();
        if (URI == null) {
            Log.w(String.format("Cannot download image file for promo %s - path is null!", promoOffer.getProductSku()));
            return null;
        }

        Log.i(String.format("Attempting to save image at %s", URI));
        try {
            NetworkUtils.downloadImageFile_andSaveIt(URI, productGroup, promoOffer, ordinal);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(String.format("Failed to download image file for promo %s - path is null!", promoOffer.getProductSku()));
        }
        return null;
    }
}
