/*
 * Maps the four store codes to localized strings for direction, store name and market type. Each
 * method switches on the code and returns null for any code it does not list.
 */
package no.ixsalio.osl.backend.dutyfree.model;

import android.content.Context;

import no.ixsalio.osl.R;

public class DutyFreeStores {

    /**
     * Store codes exactly as they appear in requests and product data.
     */
    public static final String CODE_DF_DEP_OUT = "5110";
    public static final String CODE_DF_ARR_OUT = "5111";
    public static final String CODE_T_DEP_INT = "5112";
    public static final String CODE_TF_DEP_OUT = "5113";

    private DutyFreeStores() {
        // prevent instances
    }

    /**
     * Three codes map to departure and only 5111 maps to arrival. A null code throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static String getDirection(final Context context, final String code) {
        final String result;
        switch (code) {
            case CODE_DF_DEP_OUT:
            case CODE_T_DEP_INT:
            case CODE_TF_DEP_OUT:
                result = context.getString(R.string.duty_free_departure);
                break;
            case CODE_DF_ARR_OUT:
                result = context.getString(R.string.duty_free_arrival);
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Both 5110 and 5111 are named duty free. For example, 5112 gives the travel name and 5113
     * gives the travel-fashion name.
     */
    public static String getName(final Context context, final String code) {
        final String result;
        switch (code) {
            case CODE_DF_DEP_OUT:
            case CODE_DF_ARR_OUT:
                result = context.getString(R.string.duty_free_store_duty_free);
                break;
            case CODE_T_DEP_INT:
                result = context.getString(R.string.duty_free_store_travel);
                break;
            case CODE_TF_DEP_OUT:
                result = context.getString(R.string.duty_free_store_travel_fashion);
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Only 5112 is domestic; the other three known codes are international. So 5113 resolves to
     * departure, travel fashion and international across the three methods.
     */
    public static String getType(final Context context, final String code) {
        final String result;
        switch (code) {
            case CODE_DF_DEP_OUT:
            case CODE_DF_ARR_OUT:
            case CODE_TF_DEP_OUT:
                result = context.getString(R.string.duty_free_international);
                break;
            case CODE_T_DEP_INT:
                result = context.getString(R.string.duty_free_domestic);
                break;
            default:
                result = null;
        }
        return result;
    }
}
